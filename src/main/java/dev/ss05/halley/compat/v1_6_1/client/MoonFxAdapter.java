/*
 * Turns a moon strike cue into a beat on the lli1ll11l base that drives a MoonFx. The super call
 * builds the payload from the StrikeFx. The MoonFx then gets a Host whose methods read four
 * things: the cutscene director's weight and time for this adapter's subject, and the inherited
 * i1Ii11l clock and liiiIll speed. The Host also sends shake to ii11lil11i. The public liiillli1l
 * methods pass ticks, removal and screen passes on to the MoonFx. Screen wraps each frame's
 * ScreenFx so the effect's requests land on it.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Subject;
import cyou.rimuru.rimulib.mc1211.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.mc1211.ii11lil11i;
import cyou.rimuru.shootingstardemo.mc1211.ili111il1ii;
import cyou.rimuru.shootingstardemo.mc1211.lli1ll11l;

import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.compat.v1_6_1.StrikeFx;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/**
 * A {@link lli1ll11l beat effect} that draws {@link MoonFx}. The beat's clock is the strike's; the plan's own
 * warp is applied by the effect.
 */
final class MoonFxAdapter extends lli1ll11l {

    /**
     * Built once in the constructor; luna() hands it to the bridge for films, sky looks and the
     * film HUD.
     */
    private final MoonFx fx;

    MoonFxAdapter(StrikeFx strike) {
        // The super call must run first, so liiillli1l, i1Ii11l and liiiIll are already set when
        // they are read below. These names are inherited, not declared here.
        super(StarClientBridge.payload(strike));
        // Taken once and captured by the Host, so the director's weight and time are always read
        // for this one subject.
        Subject subject = FxSubject.of(this);
        fx = new MoonFx(new MoonFx.Host() {
            @Override
            public float filmWeight() {
                return CutsceneDirector.weight(subject);
            }

            @Override
            public float filmTime(float partial) {
                return CutsceneDirector.time(subject, partial);
            }

            @Override
            public float clock(float partial) {
                return i1Ii11l(partial);
            }

            @Override
            public float speed() {
                return liiiIll;
            }

            @Override
            public void shake(Vec3 source, float amount, double range) {
                ii11lil11i.liiillli1l(source, amount, range);
            }

            @Override
            @Nullable
            public SoundEvent remoteSound(boolean press) {
                return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.fromNamespaceAndPath("shooting_star_demo",
                        press ? "star_press" : "star_arm"));
            }
        }, strike.casterId(), liiillli1l, i1Ii11l, strike.seed(), strike.params());
    }

    MoonFx luna() {
        return fx;
    }

    Subject subject() {
        return FxSubject.of(this);
    }

    /**
     * The same speed the Host reports. film() divides storyboard ticks by it.
     */
    float filmSpeed() {
        return liiiIll;
    }

    public void liiillli1l(Minecraft minecraft, ClientLevel level, int t) {
        fx.tick(Minecraft.getInstance(), level, t);
    }

    public int liiillli1l() {
        // The beat lasts as long as the plan, which is the skill's length.
        return MoonPlan.DURATION;
    }

    /**
     * The bridge calls this when the beat leaves the manager, and also for a cue dropped as out of
     * reach.
     */
    public void liiillli1l_2() {
        fx.removed();
    }

    public double liiillli1l_3() {
        // Heard and seen out past the blast; a blast radius of 150 gives 850.
        return 700.0 + fx.plan.blastRadius();
    }

    public void liiillli1l(ili111il1ii frame, ScreenFx screen) {
        // Each call wraps that frame's ScreenFx in a fresh Screen. The partial tick is read from
        // the client timer.
        fx.screen(new Screen(screen), Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
    }

    /** Writes into the dependency's {@link ScreenFx}, keeping the strongest value asked for in a frame. */
    record Screen(ScreenFx fx) implements MoonFx.Screen {

        @Override
        public void shake(float k) {
            // Several requests in one frame keep the largest, so shakes of 0.3 and 0.7 leave 0.7,
            // not 1.0.
            fx.shake = Math.max(fx.shake, k);
        }

        @Override
        public void aberration(float k) {
            fx.aberration = Math.max(fx.aberration, k);
        }

        @Override
        public void zoomBlur(float k) {
            fx.zoomBlur = Math.max(fx.zoomBlur, k);
        }

        @Override
        public void bloom(float k, float r) {
            // Bloom at or below 0.001 is ignored, so a faint request can't widen the radius.
            // Otherwise strength and radius each keep their own maximum: (0.5, 4) then (0.3, 9)
            // leaves bloom 0.5 with radius 9.
            if (k > 0.001f) {
                fx.bloom = Math.max(fx.bloom, k);
                fx.bloomRadius = Math.max(fx.bloomRadius, r);
            }
        }

        @Override
        public void desaturate(float k) {
            fx.desaturate = Math.max(fx.desaturate, k);
        }

        @Override
        public void flash(int col, float k) {
            // Flashes and vignettes go through ScreenFx's add methods rather than a maximum here,
            // so ScreenFx decides how they combine.
            fx.addFlash(col, k);
        }

        @Override
        public void vignette(int col, float k) {
            fx.addVignette(col, k);
        }

        @Override
        public void impact(float s, int mode, Vec3 pos) {
            // The position is projected to screen fractions: uv[0] across and uv[1] down, each in
            // 0 to 1 when on screen.
            float[] uv = ii11lil11i.liiillli1l(pos);
            fx.addImpact(s, mode, uv[0], uv[1]);
        }

        @Override
        public void stoppedWorld(float draw, float steal) {
            lli1ll11l.liiillli1l(fx, draw, steal);
        }
    }
}
