/*
 * Adapts a Shooting Star beat effect so that it drives and draws a ProximaFx, adding the plan's
 * start tick to every tick and clock value the beat supplies. The constructor gives the superclass
 * the strike's payload and reads the film subject. It then builds a MoonFx Host that reads
 * cutscene weight, time, clock and speed live on each call. The forwarding methods handle ticks,
 * remaining lifetime, removal and screen effects, and screen requests reuse MoonFxAdapter's Screen
 * wrapper.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Subject;
import cyou.rimuru.rimulib.mc1211.client.render.ScreenFx;
import cyou.rimuru.shootingstardemo.mc1211.ii11lil11i;
import cyou.rimuru.shootingstardemo.mc1211.ili111il1ii;
import cyou.rimuru.shootingstardemo.mc1211.lli1ll11l;

import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.compat.v1_6_1.StrikeFx;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/**
 * A {@link lli1ll11l beat effect} that draws {@link ProximaFx}.
 *
 * <p>The beat's ticks are offset by the plan's start tick, and the beat lasts until tick 840 of the plan.
 */

final class ProximaFxAdapter extends lli1ll11l {

    private final ProximaFx fx;

    ProximaFxAdapter(StrikeFx strike) {
        super(StarClientBridge.payload(strike));
        // This is the same lookup that subject() performs. It can only run after super has stored
        // the payload.
        Subject subject = FxSubject.of(this);
        // Unlike the Halley adapter, no yaw is passed. ProximaFx gets the Host, the caster id, the
        // i1Ii11l field, the seed and the params.
        fx = new ProximaFx(new MoonFx.Host() {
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
                // Any clock call made before fx is assigned gets a start of zero. After that, the
                // beat's clock is shifted so that its zero falls on the plan's start tick.
                return i1Ii11l(partial) + start();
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
        }, strike.casterId(), i1Ii11l, strike.seed(), strike.params());
    }

    ProximaFx proxima() {
        return fx;
    }

    Subject subject() {
        return FxSubject.of(this);
    }

    float filmSpeed() {
        return liiiIll;
    }

    /** The plan's start tick; zero while the effect is still being built. */
    private int start() {
        return fx == null ? 0 : fx.plan.params.startTick();
    }

    public void liiillli1l(Minecraft minecraft, ClientLevel level, int t) {
        // For example, with startTick 120, beat tick 0 reaches ProximaFx as tick 120.
        fx.tick(Minecraft.getInstance(), level, t + start());
    }

    public int liiillli1l() {
        // Subtracting the start keeps the shifted ticks ending at ProximaPlan.DURATION. A start of
        // 120 leaves DURATION minus 120 beat ticks.
        return ProximaPlan.DURATION - start();
    }

    public void liiillli1l_2() {
        fx.removed();
    }

    public double liiillli1l_3() {
        // The result is 900 plus four times the scorch radius; for example, a radius of 30 gives
        // 1020.
        return 900.0 + fx.plan.params.scorchRadius() * 4.0;
    }

    public void liiillli1l(ili111il1ii frame, ScreenFx screen) {
        // Screen requests go through MoonFxAdapter's Screen wrapper, with the partial tick read
        // from the client's timer on each call.
        fx.screen(new MoonFxAdapter.Screen(screen),
                Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
    }
}
