/*
 * Draws two centred text lines over the GUI for a Halley strike: a countdown to the landing and
 * the distance from the eye to the target. Both read the strike's plan time from fx.time(partial),
 * and both stop drawing once that time passes the landing by LINGER ticks.
 */
package dev.ss05.halley.client;

import dev.ss05.halley.client.luna.MoonFx;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Halley's HUD readouts: the countdown to the landing and the distance to it. */
public final class HalleyHud {

    /** Projects a world point to GUI pixels {x, y}, or null when it does not project. */
    public interface Projector {
        @Nullable
        float[] project(net.minecraft.world.phys.Vec3 world);
    }

    private static final int ICE = 0xFF6FE8FF;
    private static final int PALE = 0xFFE2FBFF;
    /** How long after the landing the readouts stay up. */
    private static final int LINGER = 60;

    private HalleyHud() {}

    /** The countdown, centred near the top of the screen. */
    public static void world(GuiGraphics g, HalleyFx fx, float partial, int guiWidth) {
        float t = fx.time(partial);
        int landing = fx.plan.landing;
        // Before the landing the countdown shows. For the next LINGER ticks only the bare label
        // shows. After that nothing is drawn.
        if (t > landing + LINGER) return;
        // Ticks become seconds at 20 per second, divided by the strike's speed: with landing 400
        // and t 300, speed 1 shows "T-5.0 s" and speed 2 shows "T-2.5 s".
        String text = t < landing
                ? String.format(Locale.ROOT, "SA-01 HALLEY  IMPACT T-%.1f s", (landing - t) / (20F * fx.speed()))
                : "SA-01 HALLEY  IMPACT";
        var font = Minecraft.getInstance().font;
        g.drawString(font, text, (guiWidth - font.width(text)) / 2, 12, ICE, true);
    }

    /** The distance from the eye to the landing, under the screen's centre. */
    public static void marker(GuiGraphics g, HalleyFx fx, float partial, int guiWidth, int guiHeight) {
        if (fx.time(partial) > fx.plan.landing + LINGER) return;
        // MoonFx.camera() follows the film's eye while one is set, so the distance matches the
        // view being drawn.
        double metres = MoonFx.camera().distanceTo(fx.plan.target);
        // Metres become feet by dividing by 0.3048, and %,d groups digits under Locale.ROOT: 1000
        // m reads "3,281 ft".
        String text = HalleyClientConfig.imperial()
                ? String.format(Locale.ROOT, "GROUND ZERO  %,d ft", Math.round(metres / 0.3048))
                : String.format(Locale.ROOT, "GROUND ZERO  %,d m", Math.round(metres));
        var font = Minecraft.getInstance().font;
        g.drawString(font, text, (guiWidth - font.width(text)) / 2, guiHeight / 2 + 24, PALE, true);
    }
}
