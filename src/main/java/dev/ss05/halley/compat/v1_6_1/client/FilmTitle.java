package dev.ss05.halley.compat.v1_6_1.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cyou.rimuru.rimulib.mc1211.client.text.TessType;

import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.HalleyHud;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.proxima.ProximaHud;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Title cards drawn over the cinematic events: HALLEY, LUNA, PROXIMA CENTAURI,
 * DYSON SPHERE, CORONAL MASS EJECTION and PROXIMA, plus the Proxima caption
 * strip.
 *
 * <p>Everything animates on {@code filmTime}, the cinematic clock of each
 * effect, and fades with its film weight.
 */
final class FilmTitle {

    /**
     * Cap height of the display face in font units; the pixel scale of a card
     * is its cap height in pixels divided by {@code CAP}.
     */
    private static final float CAP = 11.2F;

    // Event windows on the film clock.
    static final float HALLEY_IN = 74F;
    static final float HALLEY_OUT = 104F;
    static final float HALLEY_END = 114F;

    /** Moonfall card window. */
    static final float LUNA_IN = 34F;
    static final float LUNA_OUT = 52F;
    static final float LUNA_END = 62F;

    private static final float PROXIMA_BASE = 0.72F; // designation baseline, fraction of screen height

    // Ice tones for HALLEY.
    private static final int ICE = 0x6FE8FF;
    private static final int PALE = 0xE2FBFF;
    // Molten tones for LUNA: hot and cooled, top and foot.
    private static final int HOT_TOP = 0xFFF1C4;
    private static final int HOT_FOOT = 0xFF6A1E;
    private static final int COOL_TOP = 0xF4F0EA;
    private static final int COOL_FOOT = 0xB4ACA0;
    private static final int GOLD = 0xFFB347;

    // Flare tones for PROXIMA: top and foot of the vertical wash.
    private static final int FLARE_TOP = 0xFF4A6A;
    private static final int FLARE_FOOT = 0x8E0F2A;

    private FilmTitle() {}

    // ---------------------------------------------------------- Caption
    static void caption(GuiGraphics g, @Nullable ProximaHud.Caption c, int w, int h) {
        // Nearly invisible captions are skipped.
        if (c == null || c.alpha() <= 0.01F) return;

        // The cap height is 1.45% of the screen height. At h = 1000, that is 14.5 px, a scale of
        // about 1.29.
        float scale = h * 0.0145F / CAP;
        float y = h * 0.895F;
        TessType.draw(g, TessType.Face.LABEL, c.caption(), w * 0.5F, y, 0.5F, scale, 2.5F,
                TessType.Paint.flat(0xFFFF5A78), c.alpha(), 1F);
        TessType.draw(g, TessType.Face.MONO, c.detail(), w * 0.5F, y + h * 0.026F, 0.5F, scale * 0.8F, 1F,
                TessType.Paint.flat(0xFFFFD8E0), c.alpha() * 0.8F, 1F);
    }

    // ---------------------------------------------------------- Luna
    static void luna(GuiGraphics g, MoonFx fx, float partial, int w, int h, @Nullable HalleyHud.Projector project) {
        float t = fx.filmTime(partial);
        float a = fade(fx.filmWeight());
        // filmTime can be NaN, so that check comes before any drawing. The config switch is read
        // only once the cheaper checks pass.
        if (Float.isNaN(t) || t < LUNA_IN || t > LUNA_END || a <= 0.01F) return;
        if (!HalleyClientConfig.titleCards()) return;

        float capPx = h * 0.11F;
        float scale = capPx / CAP;

        // Anchor above the moon: project its centre and lift past its on-screen radius.
        Vec3 moon = fx.plan.centre(t);
        float cx = w * 0.5F;
        float top = h * 0.5F;
        if (project != null) {
            float[] s = project.project(moon);
            if (s != null) {
                // Same horizontal bounds as the HALLEY card, so the card stays near mid-screen.
                cx = Mth.clamp(s[0], w * 0.32F, w * 0.68F);
                // A point one moon radius along screen up is projected; its distance from the
                // centre gives the on-screen radius. If it fails to project, the radius counts as
                // 0.
                float[] edge = project.project(moon.add(screenUp(moon).scale(fx.plan.params.moonRadius())));
                float radius = edge != null ? (float) Math.hypot(edge[0] - s[0], edge[1] - s[1]) : 0F;
                top = s[1] - radius - h * 0.04F;
            }
        }
        // The lower bound keeps room above for the class line. The upper bound keeps the card in
        // the upper half.
        float base = Mth.clamp(top, h * 0.15F + capPx, h * 0.5F);

        // Code and word laid out as one centred line.
        String word = "LUNA";
        float tracking = 2.0F;
        float[] adv = new float[word.length()];
        float wordW = layout(g, word, scale, tracking, adv);
        Line line = new Line(g, "SA-02", scale, capPx, wordW, cx);

        // Fades in over 4 units and reaches zero 8 units after LUNA_OUT, at 60, before LUNA_END.
        float family = a * clamp((t - LUNA_IN) / 4F) * (1F - clamp((t - LUNA_OUT) / 8F));

        // Scrim under the line.
        TessType.veil(g, cx, base - capPx * 0.5F, line.total * 0.85F, capPx * 1.4F, 0.40F * family);

        // Class line above the title.
        TessType.draw(g, TessType.Face.LABEL, "THE MOONFALL", cx, base - capPx - h * 0.035F,
                0.5F, scale * 0.30F, 2.5F, TessType.Paint.flat(0xFFFFE2C8), 0.85F * family, 1F);

        // Underline, swept out from the centre.
        float sweep = clamp((t - LUNA_IN - 3F) / 12F);
        float half = line.total * 0.60F * sweep * (2F - sweep);
        TessType.rule(g, line.centre - half, line.centre + half, base + h * 0.018F, Math.max(1F, h * 0.003F),
                (u, v) -> 0xFF000000 | mix(HOT_FOOT, GOLD, 1F - Math.abs(u - 0.5F) * 2F), family);

        // ---- The code heats up, then tips and falls away after LUNA_OUT.
        float detonation = t - LUNA_IN;
        float collapse = clamp((t - LUNA_OUT) / 7F);
        // The code stays fully hot for 4 units, cools over the next 14, then reheats up to 0.8 as
        // it collapses.
        float codeHeat = Math.max(1F - clamp((detonation - 4F) / 14F), collapse * 0.8F);

        PoseStack p = g.pose();
        p.pushPose();
        // collapse is squared, so the drop, tilt and sideways slide start slowly and accelerate.
        p.translate(line.codeLeft, base + collapse * collapse * capPx * 1.8F, 0F);
        p.mulPose(Axis.ZP.rotationDegrees(-collapse * collapse * 18F));
        TessType.draw(g, TessType.Face.DISPLAY, "SA-02", -collapse * collapse * capPx * 0.3F, 0F, 0F,
                line.codeScale, 1F, molten(codeHeat),
                a * clamp(detonation / 3F) * (1F - collapse), 1.2F);
        p.popPose();

        int n = word.length();
        float centre = line.wordCentre;

        float mid = (n - 1) * 0.5F;
        for (int i = 0; i < n; i++) {
            float d = Math.abs(i - mid);                        // distance from the middle of the word
            float enterAt = LUNA_IN + 1.6F * d;                 // middle letters enter first
            if (t < enterAt) continue;

            float landed = t - enterAt;
            float enter = 1F - cube(1F - clamp(landed / 5F));   // cubic ease-out
            float settle = (1F - enter) * capPx * 0.35F;
            float jitter = (float) Math.exp(-landed / 6F) * capPx * 0.05F * Mth.sin(t * 2.7F + i * 1.9F);
            // The 1.5 equals mid for a four-letter word: the edge letters pile at LUNA_OUT and the
            // middle two 1.2 later. A longer word would give d above 1.5 and start before
            // LUNA_OUT.
            float pileAt = LUNA_OUT + 1.2F * (1.5F - d);        // edge letters fall first
            float pile = clamp((t - pileAt) / 7F);
            float drop = pile * pile;
            // Hot while entering, cooled once settled, heating again as it falls.
            float heat = Math.max(1F - clamp((landed - 4F) / 14F), pile * 0.8F);
            // Left-half letters tip anticlockwise and right-half ones clockwise, up to 24 degrees.
            float tip = (i - mid < 0 ? -1F : 1F) * drop * 24F;

            float x = centre + adv[i] + jitter + (i < mid ? -1F : 1F) * drop * capPx * 0.3F;
            float y = base + settle + drop * capPx * 1.8F;

            // The letter reaches full opacity 2 units after it enters, well before its 5-unit
            // ease-out ends.
            float letterFade = a * Math.min(1F, clamp(landed / 5F) * 2.5F) * (1F - pile);

            String ch = word.substring(i, i + 1);
            TessType.Paint paint = molten(heat);

            // Glow under the still-hot letters.
            if (heat > 0.05F) {
                TessType.Paint glow = TessType.Paint.flat(0xFFFF6A1E);
                letter(g, ch, x, y + capPx * 0.03F, scale * 1.07F, tip,
                        glow, letterFade * 0.35F * heat, 0F);
            }

            letter(g, ch, x, y, scale, tip, paint, letterFade, 1.5F);
        }
    }

    /** Vertical wash, blended from the cooled tones to the hot ones by warmth. */
    private static TessType.Paint molten(float warmth) {
        return (u, v) -> {
            int hot = mix(HOT_TOP, HOT_FOOT, v);
            int cool = mix(COOL_TOP, COOL_FOOT, v);
            return 0xFF000000 | mix(cool, hot, warmth);
        };
    }

    // ---------------------------------------------------------- Proxima
    static void proxima(GuiGraphics g, ProximaFx fx, float partial, int w, int h) {
        float t = fx.filmTime(partial);
        float a = fade(fx.filmWeight());
        float in = 355F;
        // The card runs from 355 to 386; its envelope fades out over 379 to 386, so it reaches
        // zero just as drawing stops.
        if (Float.isNaN(t) || t < in || t > in + 31F || a <= 0.01F) return;
        if (!HalleyClientConfig.titleCards()) return;

        float capPx = h * 0.12F;
        float scale = capPx / CAP;
        float cx = w * 0.5F;
        float base = h * PROXIMA_BASE;

        String word = "PROXIMA";
        float tracking = 2.4F;
        float[] adv = new float[word.length()];
        float wordW = layout(g, word, scale, tracking, adv);
        Line line = new Line(g, "SA-04", scale, capPx, wordW, cx);

        // Fades in over 4 units after in.
        float family = a * window(t, in, in + 4F, 379F, 386F);

        // Scrim under the line.
        TessType.veil(g, cx, base - capPx * 0.5F, line.total * 0.85F, capPx * 1.4F, 0.40F * family);

        // Class line with the flare class for the current power.
        TessType.draw(g, TessType.Face.LABEL, "SOLAR FLARE · CLASS " + ProximaParams.flareClass(fx.plan.params.power()),
                cx, base - capPx - h * 0.035F, 0.5F, scale * 0.28F, 3.0F,
                TessType.Paint.flat(0xFFFFC8D2), 0.85F * family, 1F);

        // Underline, swept out from the centre.
        float sweep = smooth((t - in - 5F) / 12F);
        float half = w * 0.18F * sweep;
        TessType.rule(g, line.centre - half, line.centre + half, base + h * 0.02F, Math.max(1F, h * 0.003F),
                (u, v) -> 0xFF000000 | mix(0xFFFFFF, FLARE_FOOT, Math.abs(u - 0.5F) * 2F), family);

        // The code fades in first.
        float codeT = smooth((t - in) / 6F);
        PoseStack p = g.pose();
        p.pushPose();
        p.translate(line.codeLeft, base, 0F);
        TessType.draw(g, TessType.Face.DISPLAY, "SA-04", 0F, 0F, 0F, line.codeScale, 1F,
                TessType.Paint.flat(0xFFFFB3C0), family * codeT, 1.2F);
        p.popPose();

        // Letters shrink into place one at a time, cooling after they land.
        cx = line.wordCentre;
        // Letters are placed around the word centre, to the right of the code; the underline stays
        // centred on the whole line.
        for (int i = 0; i < word.length(); i++) {
            // Each letter starts 1 unit later than the one before it. The seventh lands at in +
            // 13.
            float land = smooth((t - in - 1F - i) / 7F);
            if (land <= 0F) continue;
            // Each letter cools over 12 units, starting 5 units after it begins to land.
            float heat = 1F - smooth((t - in - 6F - i) / 12F);
            float a0 = family * land;

            String ch = word.substring(i, i + 1);
            // Letters shrink from 1.25 of the scale to full scale as they land.
            float s0 = scale * (1.25F - 0.25F * land);
            if (heat > 0.05F) {
                letter(g, ch, cx + adv[i], base + capPx * 0.03F, s0 * 1.08F, 0F, TessType.Paint.flat(0xFFFF4A6A),
                        a0 * 0.45F * heat, 0F);
            }
            letter(g, ch, cx + adv[i], base, s0, 0F, flare(heat), a0, 1F + heat);
        }
    }

    /** Vertical flare gradient, blended towards white-hot by heat. */
    private static TessType.Paint flare(float hot) {
        return (u, v) -> {
            int body = mix(FLARE_TOP, FLARE_FOOT, v);
            int tip = mix(0xFFFFFF, 0xFFD0DA, v);
            return 0xFF000000 | mix(body, tip, hot);
        };
    }

    // ---------------------------------------------------------- Halley
    /**
     * HALLEY card: the letters fly in one at a time with a fading trail,
     * flash white as they land, and lift away after {@link #HALLEY_OUT}.
     */
    static void halley(GuiGraphics g, HalleyFx fx, float partial, int w, int h, HalleyHud.Projector project) {
        float t = fx.filmTime(partial);
        float a = fade(fx.filmWeight());
        if (Float.isNaN(t) || t < HALLEY_IN || t > HALLEY_END || a <= 0.01F) return;
        if (!HalleyClientConfig.titleCards()) return;

        float capPx = h * 0.10F;
        float scale = capPx / CAP;

        // Anchor below the comet's projected position.
        float[] s = project.project(fx.plan.comet(t));
        // The label stays in the middle 36% of the width. If the comet does not project, it falls
        // back to the screen centre.
        float cx = s != null ? Mth.clamp(s[0], w * 0.32F, w * 0.68F) : w * 0.5F;
        // The baseline stays between 0.30h + capPx and 0.82h, whatever the comet's position.
        float base = Mth.clamp((s != null ? s[1] : h * 0.45F) + h * 0.12F + capPx, h * 0.30F + capPx, h * 0.82F);

        String word = "HALLEY";
        float tracking = 1.5F;
        float[] adv = new float[word.length()];
        float wordW = layout(g, word, scale, tracking, adv);
        Line line = new Line(g, "SA-01", scale, capPx, wordW, cx);

        // Fades in over 4 units and out over the 10 after HALLEY_OUT, reaching zero exactly at
        // HALLEY_END.
        float family = a * clamp((t - HALLEY_IN) / 4F) * (1F - clamp((t - HALLEY_OUT) / 10F));

        // Scrim under the line.
        TessType.veil(g, cx, base - capPx * 0.5F, line.total * 0.8F, capPx * 1.4F, 0.40F * family);

        TessType.draw(g, TessType.Face.LABEL, "1P/HALLEY  ·  PERIODIC COMET", cx, base - capPx - h * 0.035F,
                0.5F, scale * 0.30F, 2.5F, TessType.Paint.flat(0xFFE2FBFF), 0.85F * family, 1F);

        // The code flickers in, then lifts away.
        float code = clamp((t - HALLEY_IN) / 3F) * (t < HALLEY_IN + 4F && ((int) (t * 3F) % 3 == 0) ? 0.35F : 1F);
        // The code alpha above drops to 0.35 during the first third of each film-time unit, for
        // the first 4 units only. This gives the flicker. The code then rises and fades over the 6
        // units after HALLEY_OUT.
        TessType.draw(g, TessType.Face.DISPLAY, "SA-01", line.codeLeft, base - clamp((t - HALLEY_OUT) / 6F) * clamp((t - HALLEY_OUT) / 6F) * capPx * 0.5F,
                0F, line.codeScale, 1F, TessType.Paint.flat(0xFF6FE8FF), a * code * (1F - clamp((t - HALLEY_OUT) / 6F)), 1.2F);

        // Underline, swept out from the centre.
        cx = line.wordCentre;
        float sweep = clamp((t - HALLEY_IN - 4F) / 10F);
        // sweep * (2 - sweep) is a quadratic ease-out: at sweep 0.5 the underline is already at
        // 0.75 of its full half-width.
        float half = line.total * 0.56F * sweep * (2F - sweep);
        TessType.rule(g, line.centre - half, line.centre + half, base + h * 0.018F, Math.max(1F, h * 0.003F),
                (u, v) -> 0xFF000000 | mix(ICE, PALE, 1F - Math.abs(u - 0.5F) * 2F), family);

        // (0.8, -0.6) is a unit vector, so each letter starts 0.55 screen heights up and to the
        // right of its slot. GUI y grows downward.
        float ejectX = 0.8F;
        float ejectY = -0.6F;
        float eject = h * 0.55F;

        for (int i = 0; i < word.length(); i++) {
            float enterAt = HALLEY_IN + 1.3F * i;
            if (t < enterAt) continue;

            float landed = t - enterAt;
            float enter = 1F - cube(1F - clamp(landed / 6F));   // cubic ease-out onto the baseline
            float flight = (1F - enter) * eject;
            float impact = landed - 6F;
            // Before impact the tint holds at 0.75. It then jumps to full white at impact and
            // decays with a time constant of 1.6, which makes the landing flash.
            float quench = impact >= 0F ? (float) Math.exp(-impact / 1.6F) : 0.75F;

            // Letters lift away one after another after HALLEY_OUT.
            float carryAt = HALLEY_OUT + 0.8F * i;
            // Lifting is staggered 0.8 units per letter. The sixth letter starts at 108 and is
            // gone at 114, which matches HALLEY_END.
            float carry = clamp((t - carryAt) / 6F);

            float x = cx + adv[i] + flight * ejectX;
            float yLetter = base + flight * ejectY - carry * carry * capPx * 0.9F;

            float letterFade = a * Math.min(1F, clamp(landed / 6F) * 3F) * (1F - carry);

            TessType.Paint paint = ice(quench);
            String ch = word.substring(i, i + 1);

            // The farthest copy is drawn first so nearer copies overlay it. Copy alpha runs from
            // 0.8 (tail 1) down to 0.2 (tail 4), scaled by 0.45.
            for (int tail = 4; tail >= 1; tail--) {             // fading trail copies behind the letter
                float offset = (float) Math.sqrt(1F - enter) * h * 0.05F * tail;
                float vapour = carry * capPx * 0.22F * tail;
                // The trail shows only while the letter is still flying in or is lifting away;
                // once it has settled, both terms are zero.
                float whip = letterFade * 0.45F * (1F - tail / 5F) * Math.min(1F, Math.max((1F - enter) * 3F, carry * 2F));
                letter(g, ch, x + ejectX * offset, yLetter + ejectY * offset + vapour, scale, 0F, paint, whip, 0F);
            }

            letter(g, ch, x, yLetter, scale, 0F, paint, letterFade, 1.5F);
        }
    }

    /** Ice gradient, flashed towards white. */
    private static TessType.Paint ice(float flash) {
        return (u, v) -> 0xFF000000 | mix(mix(0xFFFFFF, ICE, v * 0.85F), 0xFFFFFF, flash);
    }

    // ---------------------------------------------------------- Proxima · CENTAURI / CME / DYSON
    /** {@code PROXIMA CENTAURI}: warm letters fading in one at a time over a shrinking red glow. */
    static void centauri(GuiGraphics g, ProximaFx fx, float partial, int w, int h) {
        float t = fx.filmTime(partial);
        float a = fade(fx.filmWeight());
        float in = 130F;
        if (Float.isNaN(t) || t < in || t > in + 41F || a <= 0.01F) return;
        if (!HalleyClientConfig.titleCards()) return;

        float capPx = h * 0.07F;
        float scale = capPx / CAP;
        float cx = w * 0.5F;
        float base = h * PROXIMA_BASE;

        String word = "PROXIMA CENTAURI";
        float tracking = 3.0F;
        float[] adv = new float[word.length()];
        float wordW = layout(g, word, scale, tracking, adv);

        // Eases in over 8 units, holds, and eases out over the last 9.
        float family = a * window(t, in, in + 8F, in + 32F, in + 41F);
        TessType.veil(g, cx, base - capPx * 0.5F, wordW * 0.9F, capPx * 1.5F, 0.35F * family);
        TessType.draw(g, TessType.Face.LABEL, "RED DWARF · M5.5 Ve · 4.24 LIGHT YEARS", cx,
                base - capPx - h * 0.03F, 0.5F, scale * 0.32F, 3F, TessType.Paint.flat(0xFFE9E1EE),
                0.85F * family, 1F);

        float sweep = smooth((t - in - 6F) / 16F);
        float half = w * 0.21F * sweep;
        TessType.rule(g, cx - half, cx + half, base + h * 0.02F, Math.max(1F, h * 0.003F),
                (u, v) -> 0xFF000000 | mix(0xFFECE2, 0xFF4A3C, Math.abs(u - 0.5F) * 2F), family);

        for (int i = 0; i < word.length(); i++) {
            // Letters appear 0.9 units apart, each easing in over 9. The space still takes its
            // DISPLAY width from layout, but nothing is drawn for it.
            float reveal = smooth((t - in - 0.9F * i) / 9F);
            if (reveal <= 0F || word.charAt(i) == ' ') continue;
            String ch = word.substring(i, i + 1);
            TessType.Paint warm = TessType.Paint.flat(0xFF000000 | mix(0xFF786E, 0xFFECE2, reveal));
            letter(g, ch, cx + adv[i], base + capPx * 0.04F, scale * (1F + 0.25F * (1F - reveal)), 0F,
                    TessType.Paint.flat(0xFFFF463C), family * 0.6F * (1F - reveal * 0.7F), 0F);
            letter(g, ch, cx + adv[i], base, scale, 0F, warm, family * reveal, 1F + 2F * (1F - reveal));
        }
    }

    /**
     * {@code CORONAL MASS EJECTION}: flickering plasma letters typed in one at
     * a time, which tear apart, scatter and tilt once the ejection hits.
     */
    static void cme(GuiGraphics g, ProximaFx fx, float partial, int w, int h) {
        float t = fx.filmTime(partial);
        float a = fade(fx.filmWeight());
        float in = 272F;
        float tearAt = 290F;
        if (Float.isNaN(t) || t < in || t > in + 28F || a <= 0.01F) return;
        if (!HalleyClientConfig.titleCards()) return;

        float capPx = h * 0.07F;
        float scale = capPx / CAP;
        float cx = w * 0.5F;
        float base = h * PROXIMA_BASE;

        String word = "CORONAL MASS EJECTION";
        float tracking = 1.6F;
        float[] adv = new float[word.length()];
        layout(g, word, scale, tracking, adv);

        // Tearing runs from tearAt, 290, to 299. The fade-out starts at 293 and ends at 300.
        float melt = smooth((t - tearAt) / 9F);
        // Fades in over 5 units and out from in + 21 to in + 28, matching the early return at in +
        // 28.
        float family = a * window(t, in, in + 5F, in + 21F, in + 28F);
        float mid = (word.length() - 1) * 0.5F;

        for (int i = 0; i < word.length(); i++) {
            float since = t - in - 0.4F * i;
            if (since < 0F) continue;
            if (word.charAt(i) == ' ') continue;

            float flicker = 0.55F + 0.45F * Mth.sin(t * 1.1F + i * 1.7F);
            float side = i < mid ? -1F : 1F;

            // Letters spread away from the middle index, 10 for 21 characters, growing with the
            // square of melt.
            float x = cx + adv[i] + (i - mid) * melt * melt * capPx * 0.9F;
            // sin(i * 2.1) gives each letter its own fixed vertical scatter direction and amount.
            float y = base + Mth.sin(i * 2.1F) * melt * capPx * 1.2F;
            float a0 = family * clamp(since / 3F) * flicker * (1F - melt);

            TessType.Paint burn = (u, v) -> 0xFF000000 | mix(0xFFF0F5, 0xFF5A8C, v * 0.8F + 0.2F * melt);

            letter(g, word.substring(i, i + 1), x, y, scale, side * melt * 22F, burn, a0, 1.6F);
        }
    }

    /**
     * {@code DYSON SPHERE}: cool steel letters sliding in one at a time from
     * alternating sides.
     */
    static void dyson(GuiGraphics g, ProximaFx fx, float partial, int w, int h) {
        float t = fx.filmTime(partial);
        float a = fade(fx.filmWeight());
        float in = 179F;
        if (Float.isNaN(t) || t < in || t > in + 36F || a <= 0.01F) return;
        if (!HalleyClientConfig.titleCards()) return;

        float capPx = h * 0.08F;
        float scale = capPx / CAP;
        float cx = w * 0.5F;
        float base = h * PROXIMA_BASE;

        String word = "DYSON SPHERE";
        float tracking = 2.6F;
        float[] adv = new float[word.length()];
        float wordW = layout(g, word, scale, tracking, adv);

        // Fades in over 5 units and out over the last 8, ending where drawing stops.
        float family = a * window(t, in, in + 5F, in + 28F, in + 36F);
        TessType.veil(g, cx, base - capPx * 0.5F, wordW * 0.9F, capPx * 1.5F, 0.35F * family);
        TessType.draw(g, TessType.Face.LABEL, "STELLAR ENGINE · 980 PANELS", cx, base - capPx - h * 0.03F,
                0.5F, scale * 0.30F, 3F, TessType.Paint.flat(0xFFE9E1EE), 0.85F * family, 1F);

        float sweep = smooth((t - in - 5F) / 12F);
        float half = w * 0.15F * sweep;
        TessType.rule(g, cx - half, cx + half, base + h * 0.02F, Math.max(1F, h * 0.003F),
                (u, v) -> 0xFF000000 | mix(0xE6EAF2, 0xFF8C5A, Math.abs(u - 0.5F) * 2F), family);

        TessType.Paint surface = (u, v) -> 0xFF000000 | mix(0xE6EAF2, 0x6A7080, v);
        for (int i = 0; i < word.length(); i++) {
            // Each letter eases in over 8 units, 0.7 apart. Letters that have not started yet have
            // settle 0 and are skipped.
            float settle = 1F - cube(1F - clamp((t - in - 0.7F * i) / 8F));
            if (settle <= 0F) continue;
            // Even indices slide in from the left and odd ones from the right, starting 2.5 cap
            // heights out.
            float slide = (i % 2 == 0 ? -1F : 1F) * (1F - settle) * capPx * 2.5F;
            letter(g, word.substring(i, i + 1), cx + adv[i] + slide, base, scale, 0F, surface,
                    family * settle, 1F);
        }
    }

    // ---------------------------------------------------------- shared

    /**
     * Card envelope: eases in from {@code start} to {@code in}, holds, and
     * eases out from {@code out} to {@code end}.
     */
    private static float window(float t, float start, float in, float out, float end) {
        // Both spans, in - start and end - out, must be positive, or the divisions break the
        // envelope. Every caller passes positive spans.
        return smooth((t - start) / (in - start)) * (1F - smooth((t - out) / (end - out)));
    }

    /** One designation line: code, gap, word, centred as a unit. */
    private static final class Line {
        static final float CODE_TRACKING = 1F;

        final float codeScale;
        final float total;
        final float centre;
        final float codeLeft;
        final float wordCentre;

        Line(GuiGraphics g, String code, float scale, float capPx, float wordW, float centre) {
            // The code is drawn at 0.42 of the word scale. The gap is 0.4 cap heights, and code,
            // gap and word are centred together on centre.
            this.codeScale = scale * 0.42F;
            float codeW = TessType.width(g, TessType.Face.DISPLAY, code, codeScale, CODE_TRACKING);
            float gap = capPx * 0.4F;
            this.total = codeW + gap + wordW;
            this.centre = centre;
            this.codeLeft = centre - total * 0.5F;
            // For example, with codeW 40, gap 10 and wordW 200, total is 250, codeLeft is centre -
            // 125 and wordCentre is centre + 25.
            this.wordCentre = codeLeft + codeW + gap + wordW * 0.5F;
        }
    }

    /**
     * Fills {@code adv} with each glyph's centre offset from the middle of the
     * tracked word and returns the word's total width.
     */
    private static float layout(GuiGraphics g, String word, float scale, float tracking, float[] adv) {
        // Offsets are measured in DISPLAY-face widths with no per-glyph tracking. The gap of
        // tracking * scale goes only between glyphs, never after the last one.
        float x = 0F;
        for (int i = 0; i < word.length(); i++) {
            float w = TessType.width(g, TessType.Face.DISPLAY, word.substring(i, i + 1), scale, 0F);
            adv[i] = x + w * 0.5F;
            x += w + (i < word.length() - 1 ? tracking * scale : 0F);
        }
        // This recentres the offsets on the word's middle. For two glyphs 10 wide with a gap of 2,
        // x = 22 and the offsets become -6 and 6. adv must hold at least word.length() entries.
        for (int i = 0; i < adv.length; i++) adv[i] -= x * 0.5F;
        return x;
    }

    private static void letter(GuiGraphics g, String ch, float cx, float baseY, float scale, float rotDeg,
                               TessType.Paint paint, float a, float shard) {
        // Letters this faint are skipped entirely, which also saves the pose push.
        if (a <= 0.004F) return;
        PoseStack p = g.pose();
        p.pushPose();
        // Rotate about the middle of the cap height.
        float halfCap = CAP * scale * 0.5F;
        // The origin moves to mid cap height so the rotation pivots there. The glyph is then drawn
        // halfCap lower, which puts its baseline back at baseY.
        p.translate(cx, baseY - halfCap, 0F);
        if (rotDeg != 0F) p.mulPose(Axis.ZP.rotationDegrees(rotDeg));
        TessType.draw(g, TessType.Face.DISPLAY, ch, 0F, halfCap, 0.5F, scale, 0F, paint, a, shard);
        p.popPose();
    }

    /**
     * The world direction that reads as up the screen at a world point, as seen
     * from the camera.
     */
    private static Vec3 screenUp(Vec3 anchor) {
        Vec3 toward = anchor.subtract(MoonFx.camera()).normalize();
        // Crossing with world up gives a horizontal screen-right vector.
        Vec3 across = toward.cross(new Vec3(0, 1, 0));   // screen right, flat
        // When the view runs straight up or down, that cross product vanishes, so world X stands
        // in for screen right.
        if (across.lengthSqr() < 1e-6) across = new Vec3(1, 0, 0);
        across = across.normalize();
        // Right crossed with the view direction gives screen up, perpendicular to both.
        return across.cross(toward).normalize();         // screen up
    }

    /**
     * Maps the film weight to an opacity. Weights up to 0.1875 give 0 and weights from 0.8125 up
     * give 1; for example, 0.5 gives 0.5 * 1.6 - 0.3 = 0.5.
     */
    private static float fade(float weight) {
        return Mth.clamp(weight * 1.6F - 0.3F, 0F, 1F);
    }

    /**
     * Blends two 0xRRGGBB colours channel by channel and returns them with no alpha, so every
     * caller ORs in 0xFF000000. The factor t is clamped to 0..1 first.
     */
    private static int mix(int from, int to, float t) {
        t = clamp(t);
        // Each channel is truncated, not rounded: mixing 0x00 and 0xFF at 0.5 gives 127.
        int r = (int) Mth.lerp(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int gr = (int) Mth.lerp(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) Mth.lerp(t, from & 0xFF, to & 0xFF);
        return (r << 16) | (gr << 8) | b;
    }

    /**
     * Smoothstep with its input clamped, so values outside 0..1 hold the end value. For example,
     * 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static float smooth(float x) {
        float t = clamp(x);
        return t * t * (3F - 2F * t);
    }

    private static float cube(float x) {
        return x * x * x;
    }

    private static float clamp(float x) {
        return Mth.clamp(x, 0F, 1F);
    }
}
