/*
 * Draws the film overlay and builds the caption for each frame, both driven by the film time and
 * fade weight that ProximaFx supplies. Each entry point gives up on a NaN time or a near-zero
 * fade, and both use the same fade curve. The caption text is chosen by bands of film time, and
 * readouts follow the imperial setting. Text is garbled by a deterministic hash keyed to a frame
 * counter, so the noise holds steady for a third of a unit of film time and then changes.
 */
package dev.ss05.halley.client.proxima;

import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.film.ProximaStoryboard;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * The overlay over the film: the flashes, the letterbox bars, the corner brackets and the captions under them.
 */
public final class ProximaHud {

    public static final int CRIMSON = 0xFF5A78;
    public static final int PALE = 0xFFD8E0;

    /** Draws the flashes, the bars and the corner brackets for the current film time. */
    public static void film(GuiGraphics g, ProximaFx fx, float partialTick, int w, int h) {
        float t = fx.filmTime(partialTick);
        if (Float.isNaN(t)) return;
        // The weight is stretched so the overlay fades in late and saturates early: weight 0.1875
        // gives 0, 0.5 gives 0.5, and 0.8125 or more gives 1.
        float a = Mth.clamp(fx.filmWeight() * 1.6F - 0.3F, 0.0F, 1.0F);
        if (a <= 0.01F) return;

        int alpha = (int) (a * 255);
        // The alpha byte goes in the top eight bits over the crimson RGB, giving ARGB for fill.
        int trim = alpha << 24 | CRIMSON;

        // A white flash around the 53-60 mark, then a pale bloom around 118-125.
        float flash = smooth((t - 53F) / 5F) * (1 - smooth((t - 60F) / 8F));
        // The flash rises over 53 to 58, then decays over 60 to 68, scaled by the overlay fade.
        if (flash > 0.01F) {
            g.fill(0, 0, w, h, (int) (flash * a * 255) << 24 | 0xFFFFFF);
        }
        float glare = smooth((t - 118F) / 5F) * (1 - smooth((t - 125F) / 7F));
        if (glare > 0.01F) {
            g.fill(0, 0, w, h, (int) (glare * 0.85F * a * 255) << 24 | 0xF2F4FF);
        }

        // The bars ease in over the first twelve seconds.
        float ease = Mth.clamp(t / 12F, 0.0F, 1.0F);
        // For example, h = 480 with full ease and fade gives bars 26 pixels tall.
        int bar = (int) (h * 0.055F * ease * a);
        if (bar > 0) {
            g.fill(0, 0, w, bar, (int) (alpha * 0.92F) << 24);
            g.fill(0, h - bar, w, h, (int) (alpha * 0.92F) << 24);
        }

        // Corner brackets just inside the bars.
        int size = 22, inset = 12 + bar;
        // The inset includes the bar height, so the brackets slide inward as the bars grow.
        corner(g, 12, inset, size, 1, 1, trim);
        corner(g, w - 12, inset, size, -1, 1, trim);
        corner(g, 12, h - inset, size, 1, -1, trim);
        corner(g, w - 12, h - inset, size, -1, -1, trim);
    }

    /**
     * The caption and detail line for the current film time, garbled while the flare is inbound; {@code null} when
     * nothing should be shown this frame.
     */
    @Nullable
    public static Caption caption(ProximaFx fx, float partialTick) {
        float t = fx.filmTime(partialTick);
        if (Float.isNaN(t)) return null;
        float a = Mth.clamp(fx.filmWeight() * 1.6F - 0.3F, 0.0F, 1.0F);
        if (a <= 0.01F) return null;

        ProximaPlan p = fx.plan;
        boolean feet = HalleyClientConfig.imperial();
        String cap;
        String det;
        if (t < 32F) {
            cap = "UPLINK";
            det = "STELLAR REMOTE · SA-04";
        } else if (t < 100F) {
            cap = "ASCENDING";
            if (t < 59F) {
                det = "ALTITUDE  " + small(ProximaStoryboard.riseHeight(t), feet);
            } else {
                double k = Mth.clamp((t - 59F) / 41.0, 0.0, 1.0);
                // The altitude for k is scaled by 6.371E06 and formatted as metres with no
                // decimals.
                det = "ALTITUDE  " + large(ProximaCosmos.altitude(k) * 6.371E06, feet, 0);
            }
        } else if (t < 124F) {
            cap = "INTERSTELLAR TRANSIT";
            double k = Mth.clamp((t - 100F) / 24.0, 0.0, 1.0);
            // Squaring k eases the countdown, so it starts slowly: at t = 112, k = 0.5 and the
            // readout is 3.18 LY.
            det = String.format(Locale.ROOT, "PROXIMA CENTAURI  %.2f LY",
                    4.24 * (1 - k * k));
        } else if (t < 172F) {
            cap = "PROXIMA CENTAURI";
            det = "4.24 LIGHT YEARS";
        } else if (t < 216F) {
            cap = "DYSON SPHERE";
            det = "APERTURE OPENING";
        } else if (t < 310F) {
            cap = "LENS ARRAY";
            if (t < 230F) {
                det = "ASSEMBLING";
            } else if (t < 290F) {
                double k = (t - 230F) / 60.0;
                // At t = 260, k = 0.5 gives "ABSORBING   50%"; %3d keeps the width steady.
                det = String.format(Locale.ROOT, "ABSORBING  %3d%%", Math.round(100 * k));
            } else {
                det = "CLASS " + ProximaParams.flareClass(p.params.power()) + "  FIRED";
            }
        } else if (t < 350F) {
            cap = "EARTH";
            det = t < 325F ? "BEAM INBOUND" : "GATE OPEN";
        } else if (t < 386F) {
            cap = "FLARE DETECTED";
            det = "CLASS " + ProximaParams.flareClass(p.params.power());
        } else if (t < 498F) {
            cap = "SOLAR FLARE INBOUND";
            det = "FRONT  " + large(p.frontDistance(t), feet, 2);
        } else if (t < 510F) {
            cap = "· · ·";
            det = "";
        } else if (t < 542F) {
            cap = "IMPACT";
            det = "GROUND ZERO";
        } else {
            cap = "SHOCK FRONT";
            det = small(p.waveRadius(t), feet);
        }

        // Garbling runs only from 386 to 540 and swings between 0 and 0.60. The last two units of
        // IMPACT are therefore clean.
        float corrupt = t >= 386F && t < 540F
                ? 0.30F + 0.30F * Mth.sin(t * 0.7F) : 0F;
        int frame = (int) (t * 3F);
        // While garbled, the whole caption drops out for a frame now and then.
        if (corrupt > 0 && hash(frame, 7) < corrupt * 0.35F) return null;
        // The detail line uses frame + 101 so that its noise pattern differs from the caption's.
        return new Caption(garble(cap, corrupt, frame), garble(det, corrupt, frame + 101), a);
    }

    public record Caption(String caption, String detail, float alpha) {}

    // The readouts follow the imperial setting: feet and miles, or metres and kilometres.
    private static String small(double metres, boolean feet) {
        // For example, 1000 metres reads "3,281 ft" in imperial and "1,000 m" otherwise.
        return feet
                ? String.format(Locale.ROOT, "%,d ft", Math.round(metres / FT))
                : String.format(Locale.ROOT, "%,d m", Math.round(metres));
    }

    private static String large(double metres, boolean feet, int digits) {
        // For example, 1,609,344 metres with two digits reads "1,000.00 mi", or "1,609.34 km" in
        // metric.
        double v = metres / (feet ? MI : 1_000d);
        return String.format(Locale.ROOT, "%,." + digits + "f " + (feet ? "mi" : "km"), v);
    }

    private static final double MI = 1_609.344;
    private static final double FT = 0.3048;

    private static final String NOISE = "#%/0123456789@&*+=";

    /** Replaces non-space characters with noise at the given rate, keyed to the frame being drawn. */
    private static String garble(String s, float level, int frame) {
        // A zero level returns the string unchanged. Spaces are never replaced, so the word layout
        // survives the garbling.
        if (level <= 0) return s;
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && hash(frame, i) < level) {
                // hash stays below 1, so the index always falls inside NOISE.
                c = NOISE.charAt((int) (hash(frame, i + 31) * NOISE.length()));
            }
            out.append(c);
        }
        return out.toString();
    }

    private static float smooth(float x) {
        float c = Mth.clamp(x, 0.0F, 1.0F);
        // This is the smoothstep curve: 0 maps to 0, 0.5 to 0.5, and 1 to 1, with a flat slope at
        // both ends.
        return c * c * (3 - 2 * c);
    }

    private static float hash(int a, int b) {
        long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // The top 24 bits divided by 2^24 give a value in [0, 1).
        return (h >>> 40) / (float) (1 << 24);
    }

    private static void corner(GuiGraphics g, int x, int y, int size, int dx, int dy, int argb) {
        // Draws two fills one pixel thick, a horizontal arm and then a vertical arm. The dx and dy
        // signs point the arms away from the corner, and min/max keep each rectangle's coordinates
        // ordered.
        g.fill(Math.min(x, x + dx * size), y, Math.max(x, x + dx * size), y + dy, argb);
        g.fill(x, Math.min(y, y + dy * size), x + dx, Math.max(y, y + dy * size), argb);
    }

    private ProximaHud() {}
}
