/*
 * Plays the client side of one Halley strike from its HalleyPlan. Each instance adds itself to the
 * static ACTIVE list when constructed and leaves it in removed(). tick() takes the plan tick and
 * fires sounds, shakes and particles at fixed moments: the press, the roar at TOUCHDOWN - 60, the
 * touchdown, the plough, the landing and the steam. screen() layers the post effects by time, and
 * sky() builds a SkyLook. renderSky() and render() draw the comet in the sky pass or the world
 * pass, along with the trench and the landing's glare. All timing comes from the Host's clock, and
 * every random draw uses one RandomSource seeded with the strike's seed.
 */
package dev.ss05.halley.client;

import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.render.GlowBatch;
import dev.ss05.halley.client.render.SkyPass;
import dev.ss05.halley.client.sky.SkyLook;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Halley strike on the client: the comet diving in with its trail, the trench it ploughs from
 * the touchdown, and the impact at the landing; with sound, particles, screen and sky, all on the
 * plan's clock (the beat's tick is the plan's tick).
 */
public final class HalleyFx {

    /** The driving beat; the same six methods as the moonfall's. */
    public interface Host extends MoonFx.Host {
    }

    /** The screen effects of one frame; the same as the moonfall's. */
    public interface Screen extends MoonFx.Screen {
    }

    /**
     * Every live strike effect; it is static, so it spans all instances until clearAll() empties
     * it.
     */
    private static final List<HalleyFx> ACTIVE = new ArrayList<>();

    /**
     * RGB colours without alpha.
     */
    private static final int ICE = 0x6FE8FF;
    private static final int PALE = 0xE2FBFF;

    public final int casterId;
    public final HalleyPlan plan;
    /** Whether the local player cast the strike. */
    public final boolean mine;
    private final Host host;
    private final RandomSource random;
    /**
     * A multiplier from the particle setting: 1 at all, 0.45 at decreased and 0.12 otherwise.
     * count() scales every burst by it.
     */
    private final float particles;

    public HalleyFx(Host host, int casterId, Vec3 origin, Vec3 target, float yaw, long seed, int[] packed) {
        this.host = host;
        this.casterId = casterId;
        // The packed ints are decoded once here, and the plan holds everything later ticks and
        // renders need.
        this.plan = new HalleyPlan(origin, target, yaw, seed, HalleyParams.decode(packed));
        var minecraft = Minecraft.getInstance();
        // Compares entity ids; with no local player, nothing counts as mine.
        this.mine = minecraft.player != null && minecraft.player.getId() == casterId;
        // Seeded with the strike's seed, so the draws start from the same sequence, though how
        // many are drawn still depends on each client's particle setting and distance.
        this.random = RandomSource.create(seed);
        var setting = minecraft.options.particles().get();
        this.particles = setting == ParticleStatus.ALL ? 1 : setting == ParticleStatus.DECREASED ? 0.45F : 0.12F;
        ACTIVE.add(this);
    }

    public static List<HalleyFx> active() {
        return ACTIVE;
    }

    public static void clearAll() {
        // Iterates a copy, because removed() takes each effect out of ACTIVE while the loop runs;
        // the final clear drops anything left.
        for (HalleyFx fx : List.copyOf(ACTIVE)) fx.removed();
        ACTIVE.clear();
    }

    public void removed() {
        ACTIVE.remove(this);
    }

    public float time(float partialTick) {
        return host.clock(partialTick);
    }

    public float filmWeight() {
        return host.filmWeight();
    }

    public float filmTime(float partialTick) {
        return host.filmTime(partialTick);
    }

    public boolean finished() {
        // The comparison is strictly greater, so the clock at exactly the duration still counts as
        // running.
        return host.clock(0) > plan.duration;
    }

    /** The strike's speed, which the HUD's countdown runs at. */
    float speed() {
        // The returned value is never below 0.05, even when the host's speed is zero or negative.
        return Math.max(0.05F, host.speed());
    }

    /** The comet's size: the head's glow and the framing around it. */
    private double size() {
        // 45 blocks at scale 1; scales under 0.3 count as 0.3, so the size never drops below 13.5.
        return 45 * Math.max(0.3, plan.params.scale());
    }

    /** How far the strike reaches: the blast ring or the trench, whichever is farther. */
    private double reach() {
        HalleyParams p = plan.params;
        // For example, a crater of 20 with blastReach 3 gives 60, which beats a trench of 40 plus
        // width 8 (48), so the reach is 60.
        return Math.max(p.craterRadius() * p.blastReach(), p.trenchLength() + p.trenchWidth());
    }

    /** One client tick; {@code time} is the plan's tick. */
    public void tick(Minecraft minecraft, ClientLevel level, int time) {
        Vec3 camera = MoonFx.camera();
        Vec3 target = plan.target;
        int landing = plan.landing;

        // At tick 7, and only for the caster, the remote's press sound plays at the camera; if the
        // host returns no sound, nothing plays.
        if (time == 7 && mine) {
            SoundEvent press = host.remoteSound(true);
            if (press != null) play(press, camera, 0.06F, 1F);
        }
        // The trail behind the comet's head.
        if (time < landing) {
            Vec3 head = plan.comet(time);
            // The trail spawns only within 384 blocks of the camera. Each piece is placed up to 6
            // ticks back along the path with about 1.5 blocks of scatter.
            if (head.distanceTo(camera) < 384) {
                for (int i = 0; i < count(10); i++) {
                    Vec3 at = plan.comet(time - random.nextDouble() * 6).add(gauss(1.5), gauss(1.5), gauss(1.5));
                    particle(level, random.nextFloat() < 0.6F ? ParticleTypes.END_ROD : ParticleTypes.CLOUD,
                            at, gauss(0.05), gauss(0.05), gauss(0.05));
                }
            }
        }
        // Its roar as it comes in.
        if (time == HalleyPlan.TOUCHDOWN - 60) play(SoundEvents.LIGHTNING_BOLT_THUNDER, camera, 0.05F, 0.5F);
        // The touchdown.
        if (time == HalleyPlan.TOUCHDOWN) {
            Vec3 down = plan.touchdown;
            play(SoundEvents.LIGHTNING_BOLT_THUNDER, down, 1F, 0.8F);
            host.shake(down, 0.5F, reach() * 2);
            level.addParticle(ParticleTypes.EXPLOSION_EMITTER, true, down.x, down.y + 1, down.z, 0, 0, 0);
        }
        // The plough: earth sprayed to both sides of the head, steam and a hiss.
        if (time > HalleyPlan.TOUCHDOWN && time < landing) {
            Vec3 head = plan.comet(time);
            // The block one below groundY under the head supplies the debris texture; where it is
            // air, only cloud and smoke are thrown.
            BlockState ground = level.getBlockState(BlockPos.containing(head.x, plan.params.groundY() - 1, head.z));
            // The horizontal perpendicular to the heading, so debris flies out to either side of
            // the trench.
            Vec3 side = new Vec3(-plan.heading.z, 0, plan.heading.x);
            for (int i = 0; i < count(12); i++) {
                double s = random.nextBoolean() ? 1 : -1;
                Vec3 v = side.scale(s * (0.4 + random.nextDouble() * 0.6)).add(0, 0.3 + random.nextDouble() * 0.5, 0);
                ParticleOptions kind = !ground.isAir() && random.nextFloat() < 0.6F
                        ? new BlockParticleOption(ParticleTypes.BLOCK, ground)
                        : random.nextFloat() < 0.5F ? ParticleTypes.CLOUD : ParticleTypes.LARGE_SMOKE;
                particle(level, kind, head.add(gauss(1), 0.5, gauss(1)), v.x, v.y, v.z);
            }
            // The hiss plays every 5 ticks and a light shake comes every 4, rather than on every
            // tick.
            if (time % 5 == 0) play(SoundEvents.FIRE_EXTINGUISH, head, 0.3F, 0.6F);
            if (time % 4 == 0) host.shake(head, 0.25F, 60);
        }
        // The impact at the landing.
        if (time == landing) {
            play(SoundEvents.LIGHTNING_BOLT_THUNDER, target, 1F, 0.6F);
            play(SoundEvents.LIGHTNING_BOLT_IMPACT, camera, 0.06F, 0.6F);
            host.shake(target, 0.9F, reach() * 3);
            level.addParticle(ParticleTypes.EXPLOSION_EMITTER, true, target.x, plan.params.groundY() + 1, target.z, 0, 0, 0);
            double crater = plan.params.craterRadius();
            // Up to 260 pieces at full particles, spread between 30% and 90% of the crater's
            // radius and thrown outward and up.
            for (int i = 0; i < count(260); i++) {
                double a = random.nextDouble() * Math.PI * 2;
                Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
                Vec3 at = new Vec3(target.x, plan.params.groundY() + 1, target.z)
                        .add(out.scale(crater * (0.3 + 0.6 * random.nextDouble())));
                Vec3 v = out.scale(1 + random.nextDouble() * 1.8).add(0, 0.2 + random.nextDouble() * 0.6, 0);
                // With pick < 0.4 on solid ground the piece is block debris, up to 0.75 it is a
                // cloud, and above that an end rod. Over air, a would-be block piece becomes a
                // cloud.
                BlockState bit = level.getBlockState(BlockPos.containing(at.x, plan.params.groundY() - 1, at.z));
                float pick = random.nextFloat();
                ParticleOptions kind = pick < 0.4F && !bit.isAir() ? new BlockParticleOption(ParticleTypes.BLOCK, bit)
                        : pick < 0.75F ? ParticleTypes.CLOUD : ParticleTypes.END_ROD;
                particle(level, kind, at, v.x, v.y, v.z);
            }
        }
        // Afterwards the crater steams, and ash falls near it.
        if (time > landing && time < plan.duration) {
            if (time % 2 == 0) {
                double a = random.nextDouble() * Math.PI * 2;
                // Taking the square root of a uniform value spreads the steam evenly over the
                // crater's area instead of bunching it at the centre.
                double d = plan.params.craterRadius() * Math.sqrt(random.nextDouble());
                Vec3 at = new Vec3(target.x + Math.cos(a) * d, plan.params.groundY(), target.z + Math.sin(a) * d);
                if (at.distanceTo(camera) < 160) particle(level, ParticleTypes.CLOUD, at, 0, 0.1, 0);
            }
            // Ash falls around the camera, up to about 10 blocks out and 6 up, but only while the
            // camera is within reach() of the mark horizontally.
            if (plan.horizontal(camera.x, camera.z) < reach()) {
                for (int i = 0; i < count(3); i++)
                    particle(level, ParticleTypes.WHITE_ASH, camera.add(gauss(10), random.nextDouble() * 6, gauss(10)),
                            0, -0.02, 0);
            }
        }
    }

    // ── screen ─────────────────────────────────────────────────────────────

    public void screen(Screen screen, float partialTick) {
        float t = time(partialTick);
        int landing = plan.landing;
        Vec3 camera = MoonFx.camera();
        // Fades the screen effects with distance: with a reach of 60, a camera 120 blocks away
        // gets 1 - 120/240 = 0.5, and the value never drops below 0.15.
        float near = (float) Mth.clamp(1 - camera.distanceTo(plan.target) / (reach() * 4), 0.15, 1);
        // The approach: an icy edge, bloom and a tremor.
        if (t >= 200 && t < HalleyPlan.TOUCHDOWN) {
            // Ramps in with smoothstep over the 100 ticks from tick 200.
            float k = smooth((t - 200) / 100.0);
            screen.bloom(0.35F * k, 1.3F);
            screen.aberration(0.2F * k * near);
            screen.vignette(ICE, 0.25F * k * near);
            screen.shake(0.1F * k * near);
        }
        // The touchdown's flash.
        if (t >= HalleyPlan.TOUCHDOWN && t < HalleyPlan.TOUCHDOWN + 20) {
            // Falls from 1 to 0 over the 20 ticks after touchdown, and is squared for the flash so
            // it fades quickly.
            float k = 1 - (t - HalleyPlan.TOUCHDOWN) / 20F;
            screen.flash(PALE, k * k * 0.8F * near);
            screen.shake(0.5F * k * near);
        }
        // The plough shakes and drags the view.
        if (t > HalleyPlan.TOUCHDOWN && t < landing) {
            screen.shake(0.3F * near);
            screen.zoomBlur(0.15F * near);
        }
        // The world stands still for the last ticks before the landing.
        if (t >= landing - 6 && t < landing) {
            // k rises from 0 to 1 over the last 6 ticks.
            float k = (t - (landing - 6)) / 6F;
            screen.stoppedWorld(k * near, 0.5F * k * near);
        }
        // The landing: a white flash, a zoom blur, a hard shake, impact frames, a washed-out after.
        if (t >= landing) {
            // since is measured in seconds of 20 ticks each; the flash is gone 1.2 seconds after
            // the landing.
            float since = (t - landing) / 20F;
            screen.flash(0xFFFFFF, Math.max(0, 1 - since / 1.2F) * near);
            screen.zoomBlur(0.5F * (float) Math.exp(-since * 2) * near);
            // The shake ramps in over the first 0.05 s and fades from 0.8 s to 3 s. Desaturation
            // rises between 0.2 s and 0.8 s and clears from 2.5 s to 5 s.
            screen.shake(window(since, 0, 0.05F, 0.8F, 3F) * 0.9F * near);
            screen.desaturate(0.3F * window(since, 0.2F, 0.8F, 2.5F, 5F) * near);
            float strength = near * HalleyClientConfig.impactFrames().strength;
            int[] punch = {9, 15, 10, 17, 2};
            // One impact frame per 0.05 s, that is, per tick. The five punch values cover the
            // first five ticks and then stop, and the OFF setting makes strength 0, so none are
            // shown.
            int at = (int) (since / 0.05F);
            if (strength > 0 && at < punch.length) screen.impact(strength, punch[at], plan.target);
        }
    }

    // ── sky and world ──────────────────────────────────────────────────────

    /** The sky look for this strike as seen from {@code camera}. */
    public SkyLook sky(float partialTick, Vec3 camera) {
        // Clamped to the duration, so the look holds its final state if the clock runs past the
        // end.
        float t = Math.min(time(partialTick), plan.duration);
        int landing = plan.landing;
        // Fades the whole look with horizontal distance: full within 1500 blocks of the mark and
        // gone beyond 3000.
        float w = 1 - smooth((plan.horizontal(camera.x, camera.z) - 1500) / 1500);
        Vec3 toward = plan.comet(Math.min(t, landing)).subtract(camera);
        // Avoids normalising a zero vector when the camera sits right at the comet.
        toward = toward.lengthSqr() < 1e-6 ? new Vec3(0, 1, 0) : toward.normalize();
        // Before the landing the glow rises from 0.2 to 1.4 between ticks 150 and 300; afterwards
        // it decays from 1.6 with a 25-tick time constant.
        float glow = t < landing ? 0.2F + 1.2F * smooth((t - 150) / 150.0) : 1.6F * (float) Math.exp(-(t - landing) / 25.0);
        float flash = 1.2F * pulse(t, HalleyPlan.TOUCHDOWN, 6) + 1.6F * pulse(t, landing, 8);
        // Cover ramps in from tick 200 and, like the dust, clears between 40 and 100 ticks after
        // the landing.
        float cover = 0.35F * smooth((t - 200) / 100.0) * (1 - smooth((t - landing - 40) / 60.0));
        float dust = 0.6F * smooth((t - landing) / 10.0) * (1 - smooth((t - landing - 40) / 60.0));
        Vec3 body = t < landing ? toward : Vec3.ZERO;
        return new SkyLook(cover * w, dust * w, 0, 0, 0.4F * dust * w, flash * w, toward, glow * w, 1F, body,
                0.3F * cover * w, plan.seed & 1023, 0, 0);
    }

    /** The comet in the sky pass, while it stands above a shader pack's clouds. */
    public void renderSky(GlowBatch out, GlowBatch halo, float partialTick) {
        if (!FilmView.shows(FilmView.HALLEY)) return;
        float t = time(partialTick);
        // Only before the landing, and only while the comet stands above a shader pack's clouds.
        if (t >= plan.landing || !inSky(out.camera(), t)) return;
        comet(out, halo, t);
    }

    /** Whether the comet's lowest glow stands above a shader pack's clouds, so the sky pass draws it. */
    private boolean inSky(Vec3 eye, float t) {
        // Tests the comet's lowest glow, which sits 30% of size below the head.
        return SkyPass.above(eye, plan.comet(t).y - size() * 0.3);
    }

    /** The world pass: the comet unless the sky pass has it, the glowing trench, the landing's glare and ring. */
    public void render(GlowBatch world, GlowBatch glare, float partialTick, ClientLevel level) {
        float t = Math.min(time(partialTick), plan.duration);
        int landing = plan.landing;
        // The world pass also draws the comet when SkyPass reports itself broken, even if the
        // comet is in the sky.
        if (t < landing && !(inSky(world.camera(), t) && !SkyPass.broken()))
            comet(world, glare, t);
        if (t > HalleyPlan.TOUCHDOWN && plan.params.trenchLength() > 0) {
            // The trench glows behind the head and cools after the landing.
            double done = plan.ploughed(t);
            // Full heat until the landing, then it cools over 100 ticks.
            float cool = t < landing ? 1 : 1 - smooth((t - landing) / 100.0);
            Vec3 mid = plan.touchdown.add(plan.heading.scale(done / 2)).add(0, 0.3, 0);
            world.flat(mid, plan.heading, done / 2, plan.params.trenchWidth() * 0.5, 3, 0, ICE, 0.6F * cool);
        }
        if (t >= landing) {
            float since = t - landing;
            Vec3 ground = new Vec3(plan.target.x, plan.params.groundY() + 0.5, plan.target.z);
            if (since < 24) {
                float k = 1 - since / 24F;
                // Over 24 ticks the glare grows from 20 + 1.25 times the crater radius to 20 + 2.5
                // times, while its alpha k² fades fast.
                glare.billboard(ground.add(0, 4, 0), 20 + plan.params.craterRadius() * 2.5 * (1 - k * 0.5F), 0, 0,
                        PALE, k * k, 0);
            }
            if (since < 40) {
                float k = since / 40F;
                // The ring eases out to craterRadius times blastReach over 40 ticks while fading
                // linearly.
                double ring = plan.params.craterRadius() * plan.params.blastReach() * (1 - (1 - k) * (1 - k));
                world.flat(ground, plan.heading, ring, ring, 1, 0, ICE, 0.8F * (1 - k));
            }
        }
    }

    /** The head, its tail back along its path, and the glare around it. */
    private void comet(GlowBatch out, GlowBatch halo, float t) {
        Vec3 head = plan.comet(t);
        double size = size();
        // Twelve trail glows, oldest first, each 4 ticks further back. k runs from 1/13 to 12/13,
        // so size and alpha grow toward the head.
        for (int i = 12; i >= 1; i--) {
            float k = 1 - i / 13F;
            out.billboard(plan.comet(t - i * 4), size * 0.25 * (0.4 + 0.6 * k), 0, 0, ICE, 0.7F * k, 0);
        }
        out.billboard(head, size * 0.25, 0, 0, PALE, 1F, 0);
        out.billboard(head, size * 0.1, 0, 1, 0xFFFFFF, 1F, 0);
        halo.billboard(head, size * 0.9, 0, 1, ICE, 0.5F, 0);
    }

    // ── helpers ────────────────────────────────────────────────────────────

    private void play(SoundEvent event, Vec3 at, float volume, float pitch) {
        // The volume passed in is scaled by 16 before playing, with linear attenuation from the
        // given point, on the players channel.
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(event.getLocation(), SoundSource.PLAYERS,
                volume * 16, pitch, SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.LINEAR,
                at.x, at.y, at.z, false));
    }

    private int count(int n) {
        // Zero or less gives none, and otherwise at least one: at 0.12, a burst of 10 rounds 1.2
        // to 1 and a burst of 260 becomes 31.
        return n <= 0 ? 0 : Math.max(1, Math.round(n * particles));
    }

    private double gauss(double scale) {
        return random.nextGaussian() * scale;
    }

    private static void particle(ClientLevel level, ParticleOptions options, Vec3 at, double vx, double vy, double vz) {
        level.addParticle(options, true, at.x, at.y, at.z, vx, vy, vz);
    }

    private static float smooth(double x) {
        double k = Mth.clamp(x, 0, 1);
        // Smoothstep of x clamped to [0, 1].
        return (float) (k * k * (3 - 2 * k));
    }

    private static float pulse(double t, double at, double decay) {
        // Zero before the moment, then an exponential decay with the given time constant.
        return t < at ? 0 : (float) Math.exp(-(t - at) / decay);
    }

    private static float window(float t, float in0, float in1, float out0, float out1) {
        // The product of a ramp rising from in0 to in1 and one falling from out0 to out1; the
        // 0.001 floor keeps equal bounds from dividing by zero.
        return (float) (Mth.clamp((t - in0) / Math.max(in1 - in0, 0.001), 0, 1)
                * (1 - Mth.clamp((t - out0) / Math.max(out1 - out0, 0.001), 0, 1)));
    }
}
