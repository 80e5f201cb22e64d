/*
 * Each instance is one moonfall on the client. It joins the static ACTIVE list when constructed
 * and leaves it through removed() or clearAll(). The Host supplies the strike's clock, and time()
 * and tick() pass it through plan.warp so every cue is compared against MoonPlan's CONTACT, SETTLE
 * and DURATION. tick() runs once per client tick for sounds, particles, shakes and the music
 * start. screen() runs per frame for post effects, sky() builds the sky look, and render() hands
 * the body to MoonVisuals. finished() reads the raw clock, not plan time.
 */
package dev.ss05.halley.client.luna;

import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.StrikeMusic;
import dev.ss05.halley.client.luna.render.MoonSphere;
import dev.ss05.halley.client.luna.render.MoonVisuals;
import dev.ss05.halley.client.render.FilmEye;
import dev.ss05.halley.client.render.GlowBatch;
import dev.ss05.halley.client.render.SkyPass;
import dev.ss05.halley.client.sky.SkyLook;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The Luna strike (a moonfall) on the client: the falling moon, its sound and music, the
 * particles of its burning fall and landing, the screen and the sky. Everything follows the
 * plan's ticks, which {@link MoonPlan#warp} derives from the strike's clock.
 */
public final class MoonFx {

    /** The driving beat, as the effects see it. */
    public interface Host {
        float filmWeight();

        /** The film's time, or NaN while the strike is not filmed. */
        float filmTime(float partial);

        /** The strike's clock. */
        float clock(float partial);

        float speed();

        void shake(Vec3 source, float amount, double range);

        @Nullable
        SoundEvent remoteSound(boolean press);
    }

    /** The screen effects of one frame. */
    public interface Screen {
        void shake(float k);

        void aberration(float k);

        void zoomBlur(float k);

        void bloom(float k, float radius);

        void desaturate(float k);

        void flash(int rgb, float k);

        void vignette(int rgb, float k);

        void impact(float strength, int mode, Vec3 worldPos);

        void stoppedWorld(float draw, float steal);
    }

    /**
     * Every instance shares this list. The music's stop condition checks membership in it, so
     * leaving the list also ends the track.
     */
    private static final List<MoonFx> ACTIVE = new ArrayList<>();

    private static final int GOLD = 0xFFB347;
    private static final int DUST = 0x8A7A66;
    /** Distance from the target within which players other than the caster hear the music. */
    private static final double MUSIC_RANGE = 1500;

    public final int casterId;
    public final MoonPlan plan;
    /** Whether the local player cast the strike. */
    public final boolean mine;
    private final Host host;
    private final RandomSource random;
    /**
     * The particle multiplier from the player's setting, applied through count().
     */
    private final float particles;
    /**
     * Null until the music starts, and null again after removed() stops it.
     */
    private StrikeMusic music;

    public MoonFx(Host host, int casterId, Vec3 origin, Vec3 target, long seed, int[] packed) {
        this.host = host;
        this.casterId = casterId;
        this.plan = new MoonPlan(origin, target, seed, MoonParams.decode(packed));
        var minecraft = Minecraft.getInstance();
        // False when no local player exists.
        this.mine = minecraft.player != null && minecraft.player.getId() == casterId;
        // Seeded with the strike's seed, so the draws follow that seed's sequence.
        this.random = RandomSource.create(seed);
        var setting = minecraft.options.particles().get();
        // ALL gives 1, DECREASED gives 0.45, and any other setting gives 0.12.
        this.particles = setting == ParticleStatus.ALL ? 1 : setting == ParticleStatus.DECREASED ? 0.45F : 0.12F;
        ACTIVE.add(this);
    }

    public static List<MoonFx> active() {
        return ACTIVE;
    }

    /** The eye the frame is drawn from: the film's hint while one is set, else the main camera. */
    public static Vec3 camera() {
        return FilmEye.or(Minecraft.getInstance().gameRenderer.getMainCamera().getPosition());
    }

    public static void clearAll() {
        // The loop walks a copy because removed() takes each entry out of ACTIVE, and editing a
        // list while iterating over it would throw.
        for (MoonFx fx : List.copyOf(ACTIVE)) fx.removed();
        ACTIVE.clear();
    }

    public void removed() {
        ACTIVE.remove(this);
        // Nulling the handle makes a second removed() skip the stop call.
        if (music != null) {
            Minecraft.getInstance().getSoundManager().stop(music);
            music = null;
        }
    }

    /** Plan time: the strike's clock, warped. */
    public float time(float partialTick) {
        return (float) plan.warp(host.clock(partialTick));
    }

    public float filmWeight() {
        return host.filmWeight();
    }

    public float filmTime(float partialTick) {
        return host.filmTime(partialTick);
    }

    public boolean finished() {
        // The raw clock at partial 0 is compared, so the end follows the strike's clock and
        // ignores the warp.
        return host.clock(0) >= MoonPlan.DURATION;
    }

    /** The strike's clock at contact. */
    private int contact() {
        return MoonPlan.contactClock(plan.params.epic());
    }

    /** One client tick; {@code time} is the strike's clock tick. */
    public void tick(Minecraft minecraft, ClientLevel level, int time) {
        Vec3 camera = camera();
        // Plan time at this tick and at the previous one. Each one-shot cue fires when a threshold
        // lies in [before, t), so it fires once even if the warp jumps past the exact tick.
        double t = plan.warp(time), before = plan.warp(time - 1);
        double r = plan.params.moonRadius();
        Vec3 target = plan.target;

        // The press sound plays only for the caster, on clock tick 7, and only when the host has
        // one.
        if (time == 7 && mine) {
            SoundEvent press = host.remoteSound(true);
            if (press != null) play(press, camera, 0.06F, 1F);
        }
        // The music starts at the alarm: the hit is 16 s (epic 20 s) into the track.
        int from = contact() - (plan.params.epic() ? 400 : 320);
        // The start is checked only on the exact clock tick, for the caster or for anyone within
        // MUSIC_RANGE of the target. The track gets the clock as a supplier and stops once this fx
        // leaves ACTIVE.
        if (time == from && HalleyClientConfig.lunaMusic() && (mine || camera.distanceTo(target) <= MUSIC_RANGE))
            music = StrikeMusic.play(plan.params.epic() ? "luna_music_epic" : "luna_music", host, from,
                    () -> host.clock(0), () -> !ACTIVE.contains(this));

        // The fall: the underside burns and trails smoke once the moon is low.
        Vec3 centre = plan.centre(t);
        // Burning runs between plan time 200 and contact, while the centre is within 600 + r of
        // the camera. Heat ramps from 0 to 1, and at heat 0.5 the base of 10 particles becomes 5
        // at the decreased setting.
        if (t > 200 && t < MoonPlan.CONTACT && centre.distanceTo(camera) < 600 + r) {
            float heat = (float) ((t - 200) / (MoonPlan.CONTACT - 200));
            for (int i = 0; i < count(Math.round(4 + 12 * heat)); i++) {
                // The y part is always below -0.3 before normalising, so spawns sit on the lower
                // side, just outside the surface at 1.02 r.
                Vec3 dir = new Vec3(random.nextGaussian(), -Math.abs(random.nextGaussian()) - 0.3, random.nextGaussian())
                        .normalize();
                particle(level, random.nextFloat() < 0.6F ? ParticleTypes.FLAME : ParticleTypes.LARGE_SMOKE,
                        centre.add(dir.scale(r * 1.02)), 0, 0.3 + random.nextDouble() * 0.4, 0);
            }
        }
        // A roar as it comes in, and the ground starts to shake.
        if (before < MoonPlan.CONTACT - 100 && t >= MoonPlan.CONTACT - 100)
            play(SoundEvents.LIGHTNING_BOLT_THUNDER, camera, 0.05F, 0.5F);
        // Every 10 clock ticks in the last 120 plan ticks, the shake grows from 0.1 to 0.4: 60
        // ticks out it is 0.25.
        if (t > MoonPlan.CONTACT - 120 && t < MoonPlan.CONTACT && time % 10 == 0)
            host.shake(target, (float) (0.1 + 0.3 * (t - MoonPlan.CONTACT + 120) / 120), plan.blastRadius() * 2);

        // The contact.
        if (before < MoonPlan.CONTACT && t >= MoonPlan.CONTACT) {
            // The thunder comes from the target while the impact plays at the camera, so the
            // impact is heard at any distance.
            play(SoundEvents.LIGHTNING_BOLT_THUNDER, target, 1F, 0.6F);
            play(SoundEvents.LIGHTNING_BOLT_IMPACT, camera, 0.06F, 0.5F);
            host.shake(target, 0.8F, plan.blastRadius() * 3);
            level.addParticle(ParticleTypes.EXPLOSION_EMITTER, true, target.x, plan.params.groundY() + 1, target.z, 0, 0, 0);
            double crater = plan.params.craterRadius();
            // Debris lands in a ring 0.5 to 1.1 crater radii from the target, thrown outward at
            // 0.8 to 2.4 and upward at 0.3 to 0.9.
            for (int i = 0; i < count(240); i++) {
                double a = random.nextDouble() * Math.PI * 2;
                Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
                Vec3 at = new Vec3(target.x, plan.params.groundY() + 1, target.z)
                        .add(out.scale(crater * (0.5 + 0.6 * random.nextDouble())));
                Vec3 v = out.scale(0.8 + random.nextDouble() * 1.6).add(0, 0.3 + random.nextDouble() * 0.6, 0);
                // The block just below ground level at each point is sampled. Half the debris
                // shows that block unless it is air, and the rest splits between cosy smoke and
                // flame.
                var ground = level.getBlockState(BlockPos.containing(at.x, plan.params.groundY() - 1, at.z));
                ParticleOptions kind = random.nextFloat() < 0.5F && !ground.isAir()
                        ? new BlockParticleOption(ParticleTypes.BLOCK, ground)
                        : random.nextFloat() < 0.5F ? ParticleTypes.CAMPFIRE_COSY_SMOKE : ParticleTypes.FLAME;
                particle(level, kind, at, v.x, v.y, v.z);
            }
        }
        // Settling: dust rolls over the rim.
        if (t >= MoonPlan.CONTACT && t < MoonPlan.SETTLE) {
            // Dust spawns every tick from contact until SETTLE, 0.9 to 1.2 crater radii out. The y
            // offset puts it half a block above ground whatever the target's height, and it drifts
            // outward at 0.3.
            for (int i = 0; i < count(10); i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double rim = plan.params.craterRadius() * (0.9 + 0.3 * random.nextDouble());
                particle(level, random.nextFloat() < 0.5F ? ParticleTypes.CLOUD : ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        target.add(Math.cos(a) * rim, plan.params.groundY() - target.y + 0.5, Math.sin(a) * rim),
                        Math.cos(a) * 0.3, 0.1, Math.sin(a) * 0.3);
            }
        }
        // Afterwards: smoke from the crater, and a molten core that spits.
        if (t >= MoonPlan.SETTLE && time < MoonPlan.DURATION && time % 3 == 0) {
            // The aftermath runs every third clock tick until DURATION. The square root spreads
            // the smoke evenly over the crater's area rather than crowding the middle.
            double a = random.nextDouble() * Math.PI * 2;
            double d = plan.params.craterRadius() * Math.sqrt(random.nextDouble());
            Vec3 at = new Vec3(target.x + Math.cos(a) * d, plan.params.groundY(), target.z + Math.sin(a) * d);
            if (at.distanceTo(camera) < 160) particle(level, ParticleTypes.CAMPFIRE_COSY_SMOKE, at, 0, 0.08, 0);
            // Lava spits only for a plan with a core, and only within 96 blocks of the resting
            // centre.
            if (plan.params.core() && plan.restCentre.distanceTo(camera) < 96)
                particle(level, ParticleTypes.LAVA, plan.restCentre.add(0, r * 0.8, 0), 0, 0.2, 0);
        }
    }

    // ── screen ─────────────────────────────────────────────────────────────

    public void screen(Screen screen, float partialTick) {
        float t = time(partialTick);
        Vec3 camera = camera();
        // Nearness scales every effect: 1 at the target, 0.5 at two blast radii, and never below
        // 0.15.
        float near = (float) Mth.clamp(1 - camera.distanceTo(plan.target) / (plan.blastRadius() * 4), 0.15, 1);
        // The approach: a gold edge, bloom and a growing tremor.
        float come = smooth((t - 300.0) / (MoonPlan.CONTACT - 300)) * (t < MoonPlan.CONTACT ? 1 : 0);
        // The approach weight eases from 0 at plan time 300 to 1 at contact, and drops to 0 from
        // contact on.
        if (come > 0) {
            screen.vignette(GOLD, 0.3F * come * near);
            screen.bloom(0.3F * come, 1.4F);
            screen.aberration(0.15F * come * near);
            screen.shake(0.15F * come * near);
        }
        // The world holds its breath for the last few ticks.
        if (t >= MoonPlan.CONTACT - 6 && t < MoonPlan.CONTACT) {
            // k climbs from 0 to 1 across the six ticks before contact.
            float k = (t - (MoonPlan.CONTACT - 6)) / 6F;
            screen.stoppedWorld(k * near, 0.5F * k * near);
        }
        // The contact: a white flash, a zoom blur, a hard shake, impact frames, then dust.
        if (t >= MoonPlan.CONTACT) {
            // since is in seconds at 20 ticks per second. The flash fades linearly over 1.2 s, and
            // the shake reaches full strength within 0.05 s, holds until 1 s and is gone by 3.5 s.
            float since = (t - MoonPlan.CONTACT) / 20F;
            screen.flash(0xFFFFFF, Math.max(0, 1 - since / 1.2F) * near);
            screen.zoomBlur(0.6F * (float) Math.exp(-since * 2) * near);
            screen.shake(window(since, 0, 0.05F, 1F, 3.5F) * near);
            // The dust rises from 0.3 s to 1 s, holds until 3 s and clears by 6 s.
            float dust = window(since, 0.3F, 1F, 3F, 6F);
            screen.desaturate(0.35F * dust * near);
            screen.vignette(DUST, 0.3F * dust * near);
            float strength = near * HalleyClientConfig.impactFrames().strength;
            int[] punch = {9, 15, 10, 17, 2};
            // Each 0.05 s slot, one tick, picks the next mode, so at since 0.12 slot 2 sends 10.
            // After five slots, or with a strength of 0, no impact is sent.
            int at = (int) (since / 0.05F);
            if (strength > 0 && at < punch.length) screen.impact(strength, punch[at], plan.target);
        }
    }

    // ── sky and world ──────────────────────────────────────────────────────

    /** The sky look for this moonfall as seen from {@code camera}. */
    public SkyLook sky(float partialTick, Vec3 camera) {
        // Capped so the sky holds its final look after DURATION.
        float t = Math.min(time(partialTick), MoonPlan.DURATION);
        // The weight is 1 within 1500 blocks horizontally and eases to 0 at 3000. At 2250 it is
        // 0.5.
        float w = 1 - smooth((plan.horizontal(camera.x, camera.z) - 1500) / 1500);
        Vec3 toward = plan.centre(t).subtract(camera);
        // Straight up stands in when the camera sits at the moon's centre.
        toward = toward.lengthSqr() < 1e-6 ? new Vec3(0, 1, 0) : toward.normalize();
        float fall = smooth(t / (double) MoonPlan.CONTACT);
        // Cover grows with the square of the fall's progress up to 0.5, then fades over the 150
        // ticks after SETTLE.
        float cover = 0.5F * fall * fall * (1 - smooth((t - MoonPlan.SETTLE) / 150.0));
        float dust = 0.8F * smooth((t - MoonPlan.CONTACT) / 20.0) * (1 - smooth((t - MoonPlan.SETTLE - 60) / 150.0));
        // 1.4 at contact, falling to about 0.52 eight ticks later.
        float flash = 1.4F * pulse(t, MoonPlan.CONTACT, 8);
        // Before contact the glow eases in from plan time 200 over 220 ticks. After contact it
        // starts at 1.2 and decays with a 30-tick constant.
        float glow = t < MoonPlan.CONTACT ? 0.6F * smooth((t - 200) / 220.0)
                : 1.2F * (float) Math.exp(-(t - MoonPlan.CONTACT) / 30.0);
        // After SETTLE the body direction is zero.
        Vec3 body = t < MoonPlan.SETTLE ? toward : Vec3.ZERO;
        // Masking the seed with 1023 keeps its low ten bits, a value from 0 to 1023.
        return new SkyLook(cover * w, dust * w, 0, 0, 0.3F * dust * w, flash * w, toward, glow * w, 1F, body,
                0.5F * dust * w, plan.seed & 1023, 0, 1);
    }

    /** The moonfall in the world pass: the body and its fire unless the sky pass has it, and the landing. */
    public void render(GlowBatch world, GlowBatch glare, float partialTick, ClientLevel level) {
        // When the sky pass cannot run, the world pass draws the body itself.
        boolean sky = MoonSphere.inSky(this, world.camera(), partialTick) && !SkyPass.broken();
        MoonVisuals.drawWorld(this, world, glare, Math.min(time(partialTick), MoonPlan.DURATION), sky);
    }

    // ── helpers ────────────────────────────────────────────────────────────

    private void play(SoundEvent event, Vec3 at, float volume, float pitch) {
        // The volume is multiplied by 16, so the 0.05 passed for the roar becomes 0.8.
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(event.getLocation(), SoundSource.PLAYERS,
                volume * 16, pitch, SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.LINEAR,
                at.x, at.y, at.z, false));
    }

    private int count(int n) {
        // Zero or less gives 0, and any positive request gives at least 1: 240 at 0.12 gives 29,
        // and 4 at 0.12 rounds to 0 but returns 1.
        return n <= 0 ? 0 : Math.max(1, Math.round(n * particles));
    }

    private static void particle(ClientLevel level, ParticleOptions options, Vec3 at, double vx, double vy, double vz) {
        // The true argument asks the level to show the particle even far from the camera.
        level.addParticle(options, true, at.x, at.y, at.z, vx, vy, vz);
    }

    private static float smooth(double x) {
        // A smoothstep clamped to 0..1: 0.25 gives 0.15625 and 0.5 gives 0.5.
        double k = Mth.clamp(x, 0, 1);
        return (float) (k * k * (3 - 2 * k));
    }

    private static float pulse(double t, double at, double decay) {
        // 0 before the given time, 1 at it, and 1/e after one decay span.
        return t < at ? 0 : (float) Math.exp(-(t - at) / decay);
    }

    private static float window(float t, float in0, float in1, float out0, float out1) {
        // A trapezoid: it rises over in0..in1, holds at 1 and falls over out0..out1. The 0.001
        // floor avoids a division by zero when two edges meet. window(0.5, 0.3, 1, 3, 6) gives
        // about 0.29.
        return (float) (Mth.clamp((t - in0) / Math.max(in1 - in0, 0.001), 0, 1)
                * (1 - Mth.clamp((t - out0) / Math.max(out1 - out0, 0.001), 0, 1)));
    }
}
