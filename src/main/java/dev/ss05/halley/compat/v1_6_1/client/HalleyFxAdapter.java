/*
 * Adapts a Shooting Star beat effect so that it drives and draws a HalleyFx built from a strike.
 * The constructor hands the strike's payload to the superclass, reads the effect's film subject,
 * and gives HalleyFx a Host. On each call, that Host reads the subject's cutscene weight and time
 * and the superclass's clock and speed. The overridden liiillli1l methods forward ticking,
 * lifetime, removal, screen effects and HUD drawing to that HalleyFx. The Screen record merges
 * screen requests into the frame's ScreenFx.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.mc1211.client.api.UiApi;
import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Subject;
import cyou.rimuru.rimulib.mc1211.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.mc1211.ii11lil11i;
import cyou.rimuru.shootingstardemo.mc1211.ili111il1ii;
import cyou.rimuru.shootingstardemo.mc1211.lli1ll11l;

import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.HalleyHud;
import dev.ss05.halley.compat.v1_6_1.StrikeFx;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/**
 * A {@link lli1ll11l beat effect} that draws {@link HalleyFx}.
 *
 * <p>The film weight and time come from the effect's own subject, the clock and speed from the beat itself.
 */

final class HalleyFxAdapter extends lli1ll11l {

    /**
     * Assigned once in the constructor and read by every forwarding method below.
     */
    private final HalleyFx fx;

    HalleyFxAdapter(StrikeFx strike) {
        super(StarClientBridge.payload(strike));
        // Read once, after super has stored the payload, and captured by the Host so the
        // reflective call is not made again for each frame.
        Subject subject = subject();
        // Besides the Host, HalleyFx receives the strike's caster id, yaw, seed and params, and
        // the superclass's liiillli1l and i1Ii11l fields as they stand at this point.
        fx = new HalleyFx(new HalleyFx.Host() {
            @Override
            public float filmWeight() {
                return CutsceneDirector.weight(subject);
            }

            @Override
            public float filmTime(float partial) {
                return CutsceneDirector.time(subject, partial);
            }

            // Clock and speed are read from the superclass on each call, so later changes to them
            // reach HalleyFx.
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
                // Only the path depends on press: true looks up star_press, false looks up
                // star_arm, both by id in the sound registry.
                return BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.fromNamespaceAndPath("shooting_star_demo",
                        press ? "star_press" : "star_arm"));
            }
        }, strike.casterId(), liiillli1l, i1Ii11l, strike.yaw(), strike.seed(), strike.params());
    }

    HalleyFx halley() {
        return fx;
    }

    private static float partial() {
        return Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
    }

    Subject subject() {
        return FxSubject.of(this);
    }

    float filmSpeed() {
        return liiiIll;
    }

    public void liiillli1l(Minecraft minecraft, ClientLevel level, int t) {
        // Passes the level and tick on, taking the client from Minecraft.getInstance() rather than
        // from the minecraft argument.
        fx.tick(Minecraft.getInstance(), level, t);
    }

    public int liiillli1l() {
        return fx.plan.duration;
    }

    public void liiillli1l_2() {
        fx.removed();
    }

    public double liiillli1l_3() {
        HalleyPlan p = fx.plan;
        // The result is 700 plus trench length plus crater radius times blast reach. For example,
        // trench 100, radius 20 and reach 3 give 700 + 100 + 60 = 860.
        return 700.0 + p.params.trenchLength() + p.params.craterRadius() * p.params.blastReach();
    }

    public void liiillli1l(ili111il1ii frame, ScreenFx screen) {
        // A fresh Screen wrapper is made on each call; it carries nothing but the ScreenFx it
        // writes into.
        fx.screen(new Screen(screen), partial());
    }

    public void liiillli1l(GuiGraphics graphics, ili111il1ii frame) {
        // The world overlay is drawn first and then the marker, both at the same partial tick and
        // GUI width; only the marker also takes the height.
        HalleyHud.world(graphics, fx, partial(), UiApi.width(graphics));
        HalleyHud.marker(graphics, fx, partial(), UiApi.width(graphics), UiApi.height(graphics));
    }

    /**
     * Writes into the dependency's {@link ScreenFx}, keeping the strongest value asked for in a frame.
     */

    private record Screen(ScreenFx fx) implements HalleyFx.Screen {

        @Override
        public void shake(float k) {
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
            // A weight of 0.001 or below is dropped entirely, so a faint bloom such as
            // bloom(0.0005f, 40f) cannot widen bloomRadius.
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
            // Flash and vignette go through ScreenFx's add methods instead of max, so ScreenFx
            // decides how they combine.
            fx.addFlash(col, k);
        }

        @Override
        public void vignette(int col, float k) {
            fx.addVignette(col, k);
        }

        @Override
        public void impact(float s, int mode, Vec3 pos) {
            // ii11lil11i turns the world position into a two-element array, whose first and second
            // entries become the impact's coordinates.
            float[] uv = ii11lil11i.liiillli1l(pos);
            fx.addImpact(s, mode, uv[0], uv[1]);
        }

        @Override
        public void stoppedWorld(float draw, float steal) {
            frozen(fx, draw, steal);
        }
    }

    /**
     * Passes the stopped-world request on to the beat effect's static handler.
     */

    private static void frozen(ScreenFx screen, float draw, float steal) {
        // Forwards the arguments unchanged to the static liiillli1l inherited from lli1ll11l.
        liiillli1l(screen, draw, steal);
    }
}
