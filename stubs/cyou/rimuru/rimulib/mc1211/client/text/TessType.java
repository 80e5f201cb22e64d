// Stand-in for RimuLib: title-card type drawn through GuiGraphics (the text is recorded as drawn; no glyph art).
package cyou.rimuru.rimulib.mc1211.client.text;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class TessType {

    public enum Face { LABEL, MONO, DISPLAY }

    /** ARGB at (u, v) across the drawn shape, each 0..1. */
    @FunctionalInterface
    public interface Paint {
        int color(float u, float v);

        static Paint flat(int argb) {
            return (u, v) -> argb;
        }
    }

    private TessType() {}

    /**
     * Draws {@code text} with its anchor at {@code x}: {@code align} 0 puts it left of the text, 0.5 in the
     * middle, 1 at the right. {@code shard} is how broken the glyphs look; plain text is drawn here.
     */
    public static void draw(GuiGraphics g, Face face, String text, float x, float y, float align, float scale,
                            float tracking, Paint paint, float alpha, float shard) {
        int color = fade(paint.color(0.5f, 0.5f), alpha);
        if (text == null || text.isEmpty() || (color >>> 24) == 0) return;
        float left = x - align * width(g, face, text, scale, tracking);
        g.drawString(font(), text, Math.round(left), Math.round(y), color, false);
    }

    /** The drawn width of {@code text} in GUI pixels. */
    public static float width(GuiGraphics g, Face face, String text, float scale, float tracking) {
        if (text == null || text.isEmpty()) return 0;
        return (font().width(text) + tracking * (text.length() - 1)) * scale;
    }

    /** A dark box behind a line of type, centred on (cx, cy). */
    public static void veil(GuiGraphics g, float cx, float cy, float w, float h, float alpha) {
        int a = Math.round(Math.max(0, Math.min(1, alpha)) * 255);
        if (a == 0) return;
        g.fill(Math.round(cx - w / 2), Math.round(cy - h / 2), Math.round(cx + w / 2), Math.round(cy + h / 2), a << 24);
    }

    /** A horizontal line from {@code x0} to {@code x1} at {@code y}. */
    public static void rule(GuiGraphics g, float x0, float x1, float y, float thickness, Paint paint, float alpha) {
        int color = fade(paint.color(0.5f, 0.5f), alpha);
        if ((color >>> 24) == 0 || x1 <= x0) return;
        g.fill(Math.round(x0), Math.round(y - thickness / 2), Math.round(x1), Math.round(y + thickness / 2), color);
    }

    private static int fade(int argb, float alpha) {
        int a = Math.round(((argb >>> 24) & 0xFF) * Math.max(0, Math.min(1, alpha)));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    private static Font font() {
        return Minecraft.getInstance().font;
    }
}
