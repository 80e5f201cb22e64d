package dev.ss05.halley.client;

import static org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT;
import static org.lwjgl.opengl.GL11.GL_DEPTH_BUFFER_BIT;
import static org.lwjgl.opengl.GL11.GL_LINEAR;
import static org.lwjgl.opengl.GL14.GL_FUNC_ADD;
import static org.lwjgl.opengl.GL30.GL_DRAW_FRAMEBUFFER;
import static org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/** Frozen half-resolution copies of the main framebuffer, laid out as a grid of slightly tilted
 *  panels. Each panel slides in from full screen to its cell; after a shatter time they all fly
 *  apart and fade.
 *
 *  Usage: {@link #begin(int)} to reserve the slots, {@link #freeze} for each capture, then
 *  {@link #draw} every frame. Panel phase is driven by {@code now - frozenAt}. */
public final class FilmPanels {

    private static final float SLIDE = 7f; // slide-in duration
    private static final float SHATTER = 14f; // shatter duration
    private static final int BORDER = 0xFFFFFFFF; // panel border colour

    private record Panel(TextureTarget frame, int color, float frozenAt) {}

    private static final List<Panel> PANELS = new ArrayList<>();
    private static int slots;

    private FilmPanels() {}

    /** Clear the wall and reserve {@code count} panel slots (at least one). */
    public static void begin(int count) {
        clear();
        // At least one slot, so the grid maths in draw never divides by zero.
        slots = Math.max(1, count);
    }

    /** Panels on the wall so far. */
    public static int frozen() {
        return PANELS.size();
    }

    /** Copy the main framebuffer at half resolution into a new panel, with {@code color} as its
     *  stripe. Does nothing once every slot is taken. */
    public static void freeze(GuiGraphics g, int color, float now) {
        // Captures past the reserved count are dropped.
        if (PANELS.size() >= slots) return;
        // Blit the main target into a half-size copy.
        g.flush();
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        TextureTarget frame = new TextureTarget(
                Math.max(1, main.width / 2),
                Math.max(1, main.height / 2),
                false,
                Minecraft.ON_OSX);
        frame.setFilterMode(GL_LINEAR);
        GlStateManager._glBindFramebuffer(GL_READ_FRAMEBUFFER, main.frameBufferId);
        GlStateManager._glBindFramebuffer(GL_DRAW_FRAMEBUFFER, frame.frameBufferId);
        GlStateManager._glBlitFrameBuffer(0, 0, main.width, main.height,
                0, 0, frame.width, frame.height, GL_COLOR_BUFFER_BIT, GL_LINEAR);
        // Force the copy's alpha to opaque.
        RenderSystem.colorMask(false, false, false, true);
        frame.setClearColor(0f, 0f, 0f, 1f);
        frame.clear(Minecraft.ON_OSX);
        RenderSystem.colorMask(true, true, true, true);
        // The blit left the copy bound for drawing; later drawing must go to the main target
        // again.
        main.bindWrite(true);
        PANELS.add(new Panel(frame, color, now));
    }

    /** Tile the panels over the screen: each slides in from the middle to its cell, and once
     *  {@code shatterAt} has passed (unless it is NaN) they fly outward, spin and fade. */
    public static void draw(GuiGraphics g, int w, int h, float now, float shatterAt) {
        if (PANELS.isEmpty()) return;
        // Cells are laid out for all slots, not just the frozen panels. For example, 5 slots give
        // 3 columns by 2 rows.
        int cols = Mth.ceil(Math.sqrt(slots));
        int rows = Mth.ceil((float) slots / cols);
        float gap = h * 0.012f;
        float cellW = (w - gap * (cols + 1)) / cols;
        float cellH = (h - gap * (rows + 1)) / rows;
        // NaN means never shatter. Otherwise 0 to 1 over 14 ticks.
        float broken = Float.isNaN(shatterAt) ? 0 : Mth.clamp((now - shatterAt) / SHATTER, 0, 1);
        // Once fully shattered nothing draws, but the targets are held until clear.
        if (broken >= 1) return;
        g.flush();
        for (int i = 0; i < PANELS.size(); i++) {
            Panel panel = PANELS.get(i);
            int col = i % cols;
            int row = i / cols;
            float cx = gap + col * (cellW + gap) + cellW * 0.5f;
            float cy = gap + row * (cellH + gap) + cellH * 0.5f;
            // A fixed little tilt per cell.
            float tilt = (((i * 37) % 7) - 3) * 0.6f;
            float slide = smooth((now - panel.frozenAt()) / SLIDE);
            // Slide from full screen down to the cell.
            float x = Mth.lerp(slide, w * 0.5f, cx);
            float y = Mth.lerp(slide, h * 0.5f, cy);
            float pw = Mth.lerp(slide, w, cellW);
            float ph = Mth.lerp(slide, h, cellH);
            float angle = Mth.lerp(slide, 0, tilt);
            if (broken > 0) {
                // Shatter: push outward from the screen centre, drop, and spin.
                float dx = cx - w * 0.5f, dy = cy - h * 0.5f;
                // Floor of 1 avoids dividing by zero for a cell centred on the screen, such as a
                // single slot.
                float len = Math.max(1f, (float) Math.hypot(dx, dy));
                // Quadratic: at broken = 1 a panel has moved 0.9 screen widths outward and dropped
                // 0.3 heights.
                float fling = broken * broken * w * 0.9f;
                x += dx / len * fling;
                y += dy / len * fling + broken * broken * h * 0.3f;
                // Neighbours spin opposite ways.
                angle += broken * (i % 2 == 0 ? 40f : -40f);
            }
            float alpha = 1 - broken;
            var pose = g.pose();
            pose.pushPose();
            pose.translate(x, y, 0);
            pose.mulPose(Axis.ZP.rotationDegrees(angle));
            // Border, then the colour stripe along the lower edge, then the image.
            float border = Math.max(2f, h * 0.006f);
            fill(g, -pw * 0.5f - border, -ph * 0.5f - border, pw * 0.5f + border, ph * 0.5f + border, fade(BORDER, alpha));
            // Forced opaque before fading, since the stripe colour carries no alpha.
            fill(g, -pw * 0.5f - border, ph * 0.5f, pw * 0.5f + border, ph * 0.5f + border * 2.5f, fade(0xFF000000 | panel.color(), alpha));
            image(g, panel.frame(), -pw * 0.5f, -ph * 0.5f, pw * 0.5f, ph * 0.5f, alpha);
            pose.popPose();
        }
    }

    /** Release every panel's target and the slots. Render thread only. */
    public static void clear() {
        RenderSystem.assertOnRenderThread();
        for (Panel panel : PANELS) panel.frame().destroyBuffers();
        PANELS.clear();
        slots = 0;
    }

    /** The frozen frame as a quad in the currently transformed GUI space. */
    private static void image(GuiGraphics g, TextureTarget frame, float x0, float y0, float x1, float y1, float alpha) {
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, frame.getColorTextureId());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        Matrix4f m = g.pose().last().pose();
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR);
        // V is flipped because framebuffer textures store rows bottom-up.
        b.addVertex(m, x0, y0, 0).setUv(0, 1).setColor(1f, 1f, 1f, alpha);
        b.addVertex(m, x0, y1, 0).setUv(0, 0).setColor(1f, 1f, 1f, alpha);
        b.addVertex(m, x1, y1, 0).setUv(1, 0).setColor(1f, 1f, 1f, alpha);
        b.addVertex(m, x1, y0, 0).setUv(1, 1).setColor(1f, 1f, 1f, alpha);
        MeshData mesh = b.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);
    }

    /** A solid quad with float bounds, drawn as a scaled 64x64 fill. */
    private static void fill(GuiGraphics g, float x0, float y0, float x1, float y1, int argb) {
        var pose = g.pose();
        pose.pushPose();
        pose.translate(x0, y0, 0);
        // GuiGraphics.fill takes ints, so a 64x64 fill is scaled to reach fractional bounds.
        pose.scale((x1 - x0) / 64f, (y1 - y0) / 64f, 1);
        g.fill(0, 0, 64, 64, argb);
        pose.popPose();
        // The image quad is drawn directly, not through the GUI buffer. Flushing each fill puts
        // the border and stripe under it.
        g.flush();
    }

    /** Scale a colour's alpha. */
    private static int fade(int argb, float alpha) {
        // For example, alpha 0xFF at 0.5 becomes 127; the colour bits are kept.
        return (Mth.clamp((int) ((argb >>> 24) * alpha), 0, 255) << 24) | (argb & 0x00FFFFFF);
    }

    private static float smooth(float x) {
        float k = Mth.clamp(x, 0, 1);
        return k * k * (3 - 2 * k);
    }

    /** Drawn by {@link #endOfFrame()} when set and a level is loaded. */
    public static volatile Consumer<GuiGraphics> frame;

    /** Run the {@link #frame} hook over the finished frame with a fresh GUI projection. */
    public static void endOfFrame() {
        // Read once, so a concurrent change cannot swap the hook mid-frame.
        var hook = frame;
        if (hook == null) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        // Reset the render state left behind by the frame.
        minecraft.getMainRenderTarget().bindWrite(true);
        // Ends with depth writes on.
        RenderSystem.depthMask(false);
        RenderSystem.depthMask(true);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.disableScissor();
        // Ends with culling off.
        RenderSystem.enableCull();
        RenderSystem.disableCull();
        RenderSystem.blendEquation(GL_FUNC_ADD);
        RenderSystem.defaultBlendFunc();
        RenderSystem.clearDepth(1f);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        var shader = RenderSystem.getShader();
        if (shader != null) shader.clear();
        BufferUploader.invalidate();
        VertexBuffer.unbind();
        // Depth is cleared so the hook draws over the finished world image.
        RenderSystem.clear(GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);

        // Orthographic GUI projection with a deep z range, and the view pushed into it.
        Window window = minecraft.getWindow();
        // In GUI-scaled units. Near 1000 and far 21000 with the view at -11000 leave GUI z from
        // -10000 to 10000 visible.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(
                0, (float) (window.getWidth() / window.getGuiScale()),
                (float) (window.getHeight() / window.getGuiScale()), 0,
                1_000f, 11_000f + 10_000f), VertexSorting.ORTHOGRAPHIC_Z);
        Matrix4fStack view = RenderSystem.getModelViewStack();
        view.pushMatrix();
        view.translation(0, 0, -11_000);
        RenderSystem.applyModelViewMatrix();
        // The view matrix is restored even if the hook throws.
        try {
            GuiGraphics g = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
            hook.accept(g);
            // Buffered draws must go out before the view matrix is popped.
            g.flush();
        } finally {
            view.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }
}
