/*
 * Keeps a set of panes, each with a colour, a code and a name, plus one half-resolution offscreen
 * copy of the main render target per pane, and paints them as a tiled grid with a running border,
 * a countdown stamp and a centred banner. begin fills the pane list and leaves an empty frame slot
 * per pane. capture then copies whatever the main target currently holds into one pane's slot, and
 * draw lays out and paints all panes from these shared static lists. clear frees the offscreen
 * targets. Timing comes from the ticks passed to draw: panes fade in after first, count down to
 * last, and fly off screen after diverge.
 */
package dev.ss05.halley.client;

import static org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT;
import static org.lwjgl.opengl.GL11.GL_LINEAR;
import static org.lwjgl.opengl.GL30.GL_DRAW_FRAMEBUFFER;
import static org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Split screen of captured feeds, arranged as panes with a countdown banner that fly apart
 * once the end time has passed.
 */
public final class FilmSplit {
    /**
     * Lengths in ticks: the fade-in after first, the fly-apart after diverge, and one full lap of
     * the moving border highlight.
     */
    private static final float IN = 6f;
    private static final float SHATTER = 14f;
    private static final float RUN = 28f;

    private record Pane(int color, String code, String name) {
    }

    /**
     * Parallel lists: FRAMES at index i is the captured image for PANES at index i, and it stays
     * null until capture(i) runs, which draw checks before drawing an image.
     */
    private static final List<Pane> PANES = new ArrayList<>();
    private static final List<TextureTarget> FRAMES = new ArrayList<>();
    /**
     * Index of the highlighted pane; -1 means none, which also turns off the dimming of the other
     * panes.
     */
    private static int live = -1;

    private FilmSplit() {}

    /**
     * Each colour makes one pane. The matching hud entry, or an empty string when hud is shorter,
     * is split at its first " · ", so "A1 · north" gives code "A1" and name "NORTH". With no
     * separator, or one at the very start, code is empty and the whole entry becomes the
     * uppercased name.
     */
    public static void begin(int[] colors, List<String> hud) {
        clear();
        for (int i = 0; i < colors.length; i++) {
            String s = i < hud.size() ? hud.get(i) : "";
            int sep = s.indexOf(" · ");
            PANES.add(new Pane(colors[i], sep > 0 ? s.substring(0, sep) : "",
                    (sep > 0 ? s.substring(sep + 3) : s).toUpperCase(Locale.ROOT)));
            // A null slot keeps FRAMES the same length as PANES so capture can index it directly.
            FRAMES.add(null);
        }
    }

    public static int count() {
        return PANES.size();
    }

    public static void live(int pane) {
        live = pane;
    }

    public static int liveIndex() {
        return live;
    }

    /** Downsample the main target into this pane's offscreen, forced opaque for display. */
    public static void capture(int pane) {
        // Out-of-range indices, including any call before begin, are ignored.
        if (pane < 0 || pane >= FRAMES.size()) {
            return;
        }
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        // Half the main size, at least 1 pixel: a 1920x1080 target gives a 960x540 frame.
        int w = Math.max(1, main.width / 2);
        int h = Math.max(1, main.height / 2);
        TextureTarget frame = FRAMES.get(pane);
        // The offscreen is reused while its size matches and is rebuilt after a window resize,
        // with the old one freed first.
        if (frame == null || frame.width != w || frame.height != h) {
            if (frame != null) {
                frame.destroyBuffers();
            }
            frame = new TextureTarget(w, h, false, Minecraft.ON_OSX);
            frame.setFilterMode(GL_LINEAR);
            FRAMES.set(pane, frame);
        }
        // The blit scales the whole main target down into the smaller frame with linear filtering.
        GlStateManager._glBindFramebuffer(GL_READ_FRAMEBUFFER, main.frameBufferId);
        GlStateManager._glBindFramebuffer(GL_DRAW_FRAMEBUFFER, frame.frameBufferId);
        GlStateManager._glBlitFrameBuffer(0, 0, main.width, main.height, 0, 0, frame.width, frame.height,
                GL_COLOR_BUFFER_BIT, GL_LINEAR);
        // Only the alpha channel is writable during this clear, so the copied colours survive; the
        // mask must be restored afterwards or later drawing would leave colour untouched.
        RenderSystem.colorMask(false, false, false, true);
        frame.setClearColor(0f, 0f, 0f, 1f);
        frame.clear(Minecraft.ON_OSX);
        RenderSystem.colorMask(true, true, true, true);
        // The blit rebound the framebuffers, so the main target is made the write target again
        // before rendering continues.
        main.bindWrite(true);
    }

    /**
     * first starts the fade-in, last is where the countdown reaches zero, and diverge starts the
     * fly-apart, all in the same tick units as tick.
     */
    public static void draw(GuiGraphics g, int sw, int sh, float tick, float first, float last, float diverge) {
        int n = PANES.size();
        if (n == 0 || tick < first) {
            return;
        }
        // in eases from 0 to 1 over IN ticks; shatter stays 0 before diverge and then rises
        // linearly over SHATTER ticks, and once it reaches 1 nothing is drawn.
        float in = smooth((tick - first) / IN);
        float shatter = Mth.clamp((tick - diverge) / SHATTER, 0f, 1f);
        if (shatter >= 1f) {
            return;
        }
        // Sizes are laid out for a 720-pixel-high screen: at 1080 every length is 1.5 times
        // larger.
        float ui = sh / 720f;
        // Pending GUI geometry is drawn now so it sits under this overlay.
        g.flush();
        fill(g, 0, 0, sw, sh, argb(0x05060C, in * (1f - shatter)));

        // Up to three panes share one row; more are split into two rows with any extra pane on
        // top, so 5 panes give 3 over 2 and 4 give 2 over 2. top only matters with two rows.
        int rows = n <= 3 ? 1 : 2;
        int top = (n + 1) / rows;
        float pad = 18f * ui;
        float gap = 12f * ui;
        float headH = 40f * ui;
        float paneH = (sh - pad * 2f - headH - gap * (rows - 1)) / rows;
        Font font = Minecraft.getInstance().font;

        for (int i = 0; i < n; i++) {
            int row = rows == 1 || i < top ? 0 : 1;
            int cols = row == 0 ? (rows == 1 ? n : top) : n - top;
            int col = row == 0 ? i : i - top;
            // Each row divides the full width among its own panes, so a shorter bottom row has
            // wider panes.
            float paneW = (sw - pad * 2f - gap * (cols - 1)) / cols;
            float px = pad + col * (paneW + gap);
            float py = pad + row * (paneH + gap);
            float cx = px + paneW * 0.5f;
            float cy = py + paneH * 0.5f;

            float ex = 0f;
            float ey = 0f;
            float spin = 0f;
            float alpha = in * (1f - shatter);
            if (shatter > 0f) {
                // Fling each pane outward from the screen centre, with a downward drop and a spin.
                float dx = cx - sw * 0.5f;
                float dy = cy - sh * 0.5f;
                // At least 1 so a pane whose centre lies on the screen centre does not divide by
                // zero.
                float dist = Math.max(1f, (float) Math.hypot(dx, dy));
                // Squared so the panes start slowly and speed up; at shatter 1 they have moved 0.9
                // of the screen width.
                float rush = shatter * shatter * sw * 0.9f;
                ex = dx / dist * rush;
                ey = dy / dist * rush + shatter * shatter * sh * 0.3f;
                // Even panes end turned +30 degrees and odd ones -30.
                spin = shatter * (i % 2 == 0 ? 30f : -30f);
            }

            PoseStack pose = g.pose();
            pose.pushPose();
            // Drawing continues in pane-local coordinates from -hw to hw and -hh to hh, so the
            // spin turns each pane about its own centre.
            pose.translate(cx + ex, cy + ey, 0f);
            pose.mulPose(Axis.ZP.rotationDegrees(spin));
            float hw = paneW * 0.5f;
            float hh = paneH * 0.5f;

            Pane meta = PANES.get(i);
            TextureTarget frame = FRAMES.get(i);
            boolean hot = i == live;
            fill(g, -hw, -hh, hw, hh, argb(0x0B0D18, alpha));
            if (frame != null) {
                // Non-live panes drift between zoom 1.00 and 1.04 (1.02 plus 0.02 times the sine),
                // each out of phase by i*1.7; the live pane stays unzoomed.
                float zoom = hot ? 1f : 1f + 0.04f * (float) Math.sin(tick * 0.05f + i * 1.7f) * 0.5f + 0.02f;
                image(g, frame, -hw, -hh, hw, hh, paneW / paneH, zoom, alpha);
            }
            // Other panes are darkened only while some pane is live.
            if (!hot && live >= 0) {
                fill(g, -hw, -hh, hw, hh, argb(0x000000, 0.22f * alpha));
            }
            // The lower 45% of the pane gets a tint fading from clear at its top to 45% of the
            // pane colour at the bottom.
            gradient(g, -hw, hh - paneH * 0.45f, hw, hh, argb(meta.color, 0f), argb(meta.color, 0.45f * alpha));

            // tick / RUN moves the border highlight one full lap every 28 ticks.
            border(g, -hw, -hh, hw, hh, 3f * ui, meta.color, tick / RUN, alpha);
            if (hot) {
                float t = 1.5f * ui;
                fill(g, -hw, -hh, hw, -hh + t, argb(meta.color, 0.85f * alpha));
                fill(g, -hw, hh - t, hw, hh, argb(meta.color, 0.85f * alpha));
                fill(g, -hw, -hh, -hw + t, hh, argb(meta.color, 0.85f * alpha));
                fill(g, hw - t, -hh, hw, hh, argb(meta.color, 0.85f * alpha));
                // The red dot's alpha pulses between 0.2 and 1.0.
                float pulse = 0.6f + 0.4f * (float) Math.sin(tick * 0.6f);
                fill(g, -hw + 14f * ui, -hh + 14f * ui, -hw + 20f * ui, -hh + 20f * ui,
                        argb(0xFF3B3B, pulse * alpha));
                text(g, font, "LIVE", -hw + 24f * ui, -hh + 13f * ui, 1.1f * ui, argb(0xFFFFFF, 0.9f * alpha), true);
            }

            text(g, font, meta.code, -hw + 14f * ui, hh - 12f * ui - 30f * ui, 0.9f * ui * 1.25f,
                    argb(0xFFFFFF, 0.7f * alpha), false);
            text(g, font, meta.name, -hw + 14f * ui, hh - 12f * ui - 20f * ui, 2f * ui,
                    argb(0xF2F0FF, alpha), true);
            // Remaining ticks become seconds at Minecraft's 20 ticks per second, zero-padded to
            // four characters: 150 ticks left shows "T-07.5". From last onward it reads IMPACT.
            String stamp = tick >= last
                    ? "IMPACT"
                    : String.format(Locale.ROOT, "T-%04.1f", Math.max(0f, (last - tick) / 20f));
            float sz = 1.2f * ui;
            // Right-aligned: the scaled text width is taken off the right margin.
            text(g, font, stamp, hw - 14f * ui - font.width(stamp) * sz, -hh + 12f * ui, sz,
                    argb(0xFFFFFF, 0.8f * alpha), false);
            pose.popPose();
        }

        float bannerA = in * (1f - shatter);
        String featureA = "SA-00";
        String titleA = "STELLAR CONVERGENCE";
        String featureB = tick >= last
                ? "ALL WEAPONS HIT"
                : String.format(Locale.ROOT, "ALL IMPACTS IN %.1f s", Math.max(0f, (last - tick) / 20f));
        float scale = 1f * ui;
        float big = 1.5f * ui;
        // The width is the three scaled text widths plus two 14-unit gaps and two 18-unit side
        // margins, so the text fits exactly and bx centres the banner.
        float width = font.width(featureA) * scale + font.width(titleA) * big + font.width(featureB) * scale
                + 14f * 2f * ui + 18f * 2f * ui;
        float bx = (sw - width) * 0.5f;
        float by = sh - pad - 30f * ui;
        // This fill is one ui larger on every side and shows as a thin light outline around the
        // dark body drawn over it.
        fill(g, bx - ui, by - ui, bx + width + ui, by + 30f * ui + ui, argb(0xE6DCFF, 0.4f * bannerA));
        fill(g, bx, by, bx + width, by + 30f * ui, argb(0x05060C, 0.82f * bannerA));
        float textX = bx + 18f * ui;
        text(g, font, featureA, textX, by + 11f * ui, scale, argb(0xB9AEE0, bannerA), false);
        // textX advances by each string's scaled width plus the same 14-unit gap counted in width.
        textX += font.width(featureA) * scale + 14f * ui;
        text(g, font, titleA, textX, by + 8f * ui, big, argb(0xF2F0FF, bannerA), true);
        textX += font.width(titleA) * big + 14f * ui;
        text(g, font, featureB, textX, by + 11f * ui, scale, argb(0xE6DCFF, bannerA), false);
    }

    public static void clear() {
        // Freeing the offscreen buffers is GL work, so this must run on the render thread; begin
        // calls it too.
        RenderSystem.assertOnRenderThread();
        for (TextureTarget frame : FRAMES) {
            if (frame != null) {
                frame.destroyBuffers();
            }
        }
        FRAMES.clear();
        PANES.clear();
        live = -1;
    }

    private static void border(GuiGraphics g, float x0, float y0, float x1, float y1, float t, int color,
            float phase, float alpha) {
        int bright = argb(color, alpha);
        // head is the fractional part of phase, from 0 up to 1: phase 2.3 gives 0.3.
        float head = phase - (float) Math.floor(phase);
        runner(g, x0, y0, x1 - x0, t, true, head, bright);
        // Top and left use head while bottom and right use 1 - head, so the lit segment moves
        // rightward and downward on the first pair and leftward and upward on the second.
        runner(g, x0, y1 - t, x1 - x0, t, true, 1f - head, bright);
        runner(g, x0, y0, y1 - y0, t, false, head, bright);
        runner(g, x1 - t, y0, y1 - y0, t, false, 1f - head, bright);
    }

    /** Half-length segment starting at {@code head}, wrapping around to the edge's start. */
    private static void runner(GuiGraphics g, float x, float y, float length, float t, boolean horizontal,
            float head, int color) {
        // Each edge lights half its length. With head 0.8 on an edge 100 long the segment spans 80
        // to 130, drawn as 80 to 100 plus the wrapped 0 to 30.
        float arc = 0.5f;
        float start = head * length;
        float end = start + arc * length;
        segment(g, x, y, start, Math.min(end, length), t, horizontal, color);
        if (end > length) {
            segment(g, x, y, 0f, end - length, t, horizontal, color);
        }
    }

    private static void segment(GuiGraphics g, float x, float y, float a, float b, float t, boolean horizontal,
            int color) {
        // a and b are offsets along the edge, measured from its start at x or y.
        if (horizontal) {
            fill(g, x + a, y, x + b, y + t, color);
        } else {
            fill(g, x, y + a, x + t, y + b, color);
        }
    }

    private static void text(GuiGraphics g, Font font, String s, float x, float y, float scale, int argb,
            boolean bold) {
        // Empty strings and text with alpha under 4 of 255 are skipped.
        if (s.isEmpty() || (argb >>> 24) < 0x04) {
            return;
        }
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0f);
        pose.scale(scale, scale, 1f);
        Component line = bold ? Component.literal(s).withStyle(ChatFormatting.BOLD) : Component.literal(s);
        g.drawString(font, line, 0, 0, argb, false);
        pose.popPose();
        // Flushing after each draw renders the batched GUI geometry at once, keeping its order
        // against the quads that image uploads directly.
        g.flush();
    }

    /** Draws the captured frame cropped to the pane's aspect and zoomed about its centre. */
    private static void image(GuiGraphics g, TextureTarget frame, float x0, float y0, float x1, float y1,
            float paneAspect, float zoom, float alpha) {
        // The crop trims whichever side is relatively too long: a 960x540 frame (aspect about
        // 1.78) in a pane of aspect 1.2 gets uSpan 0.675 and keeps the full height.
        float texAspect = (float) frame.width / Math.max(1, frame.height);
        float uSpan = 1f;
        float vSpan = 1f;
        if (paneAspect < texAspect) {
            uSpan = paneAspect / texAspect;
        } else {
            vSpan = texAspect / paneAspect;
        }
        // Zoom below 1 counts as 1, so the crop only ever shrinks and the UVs stay inside 0 to 1.
        uSpan /= Math.max(1f, zoom);
        vSpan /= Math.max(1f, zoom);
        float u0 = 0.5f - uSpan * 0.5f;
        float u1 = 0.5f + uSpan * 0.5f;
        float v0 = 0.5f - vSpan * 0.5f;
        float v1 = 0.5f + vSpan * 0.5f;

        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, frame.getColorTextureId());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        Matrix4f m = g.pose().last().pose();
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // Top corners take v1 and bottom ones v0 because a render target texture has its origin at
        // the bottom-left, as OpenGL textures do.
        b.addVertex(m, x0, y0, 0).setUv(u0, v1).setColor(1f, 1f, 1f, alpha);
        b.addVertex(m, x0, y1, 0).setUv(u0, v0).setColor(1f, 1f, 1f, alpha);
        b.addVertex(m, x1, y1, 0).setUv(u1, v0).setColor(1f, 1f, 1f, alpha);
        b.addVertex(m, x1, y0, 0).setUv(u1, v1).setColor(1f, 1f, 1f, alpha);
        MeshData mesh = b.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    private static void fill(GuiGraphics g, float x0, float y0, float x1, float y1, int argb) {
        // Nothing is drawn for a fully transparent colour or an empty or inverted rectangle.
        if ((argb >>> 24) == 0 || x1 <= x0 || y1 <= y0) {
            return;
        }
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x0, y0, 0f);
        // GuiGraphics.fill takes int coordinates, so a 64x64 square is scaled through the pose to
        // reach fractional positions and sizes.
        pose.scale((x1 - x0) / 64f, (y1 - y0) / 64f, 1f);
        g.fill(0, 0, 64, 64, argb);
        pose.popPose();
        g.flush();
    }

    /**
     * Uses the same scaled-square trick as fill, with colour running from argb0 at the top to
     * argb1 at the bottom; unlike fill it does not skip invisible or empty areas.
     */
    private static void gradient(GuiGraphics g, float x0, float y0, float x1, float y1, int argb0, int argb1) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x0, y0, 0f);
        pose.scale((x1 - x0) / 64f, (y1 - y0) / 64f, 1f);
        g.fillGradient(0, 0, 64, 64, argb0, argb1);
        pose.popPose();
        g.flush();
    }

    private static int argb(int rgb, float a) {
        // Alpha from 0 to 1 becomes a truncated, clamped byte, so 0.45 gives 114 (0x72); any high
        // byte in rgb is dropped.
        return Mth.clamp((int) (a * 255f), 0, 255) << 24 | rgb & 0xFFFFFF;
    }

    private static float hash(int n) {
        int x = n * 668265261;
        x ^= x >>> 15;
        x *= 739982445;
        x ^= x >>> 12;
        return (x & 0xFFFF) / 65535f;
    }

    private static float smooth(float x) {
        float t = Mth.clamp(x, 0f, 1f);
        // Smoothstep 3t² - 2t³, flat at both ends: x 0.5 gives 0.5 and x 0.25 gives 0.15625.
        return t * t * (3f - 2f * t);
    }
}
