package dev.ss05.halley.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.luna.render.MoonSphere;
import dev.ss05.halley.client.luna.render.MoonVisuals;
import dev.ss05.halley.client.proxima.ProximaCosmos;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the sky things — Proxima's sky, moons in the heavens and Halley effects — in a separate pass while a shader
 * pack is active and the eye is below its cloud deck.
 */
public final class SkyPass {

    /** Vertex storage for the attached visuals. */
    private static final ByteBufferBuilder BYTES = new ByteBufferBuilder(1 << 20);
    /** Vertex storage for the glare, drawn as a batch of its own. */
    private static final ByteBufferBuilder GLARE_BYTES = new ByteBufferBuilder(1 << 18);

    /** Once the pass has failed, stop trying. */
    private static boolean failed;

    private SkyPass() {}

    /**
     * The height of the cloud deck, or {@code NaN} when no shader pack is active, there is no level, the dimension
     * has no cloud height, or the eye is at or above the deck.
     */
    public static double clouds(Vec3 eye) {
        if (!ShaderPacks.active()) return Double.NaN;
        var level = Minecraft.getInstance().level;
        if (level == null) return Double.NaN;
        double deck = level.effects().getCloudHeight();
        // A NaN deck, or an eye at or above it, means there is no deck in play.
        return !Double.isNaN(deck) && eye.y < deck ? deck : Double.NaN;
    }

    /**
     * Whether something whose lowest point is {@code bottom} lies more than four blocks above the cloud deck.
     * False when there is no deck in play.
     */
    public static boolean above(Vec3 eye, double bottom) {
        double deck = clouds(eye);
        // The four-block margin keeps things near the deck in the world pass.
        return !Double.isNaN(deck) && bottom > deck + 4D;
    }

    /**
     * Draws the sky things when the eye is below a shader pack's clouds and something is active. A failure disables
     * the pass for the session.
     */
    public static void draw(Matrix4f pose, float pt, Camera cam) {
        Vec3 eye = cam.getPosition();
        if (failed || Double.isNaN(clouds(eye))) return;
        if (MoonFx.active().isEmpty() && HalleyFx.active().isEmpty() && !ProximaCosmos.inSky()) return;

        var mc = Minecraft.getInstance();
        // Placing things at 90% of the far plane keeps them short of being clipped by it.
        double far = mc.gameRenderer.getDepthFar() * 0.9D;

        // Fog start, shader colour, depth writes, culling and blending are put back in finally.
        float fogStart = RenderSystem.getShaderFogStart();
        // Copied because setShaderColor below writes into the array this returns.
        float[] tint = RenderSystem.getShaderColor().clone();
        // Fog is pushed out of reach so distant sky things are not fogged away.
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        // No depth writes, so these layers never hide what is drawn after them.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        try {
            // Proxima is not gated by the film view; the moons and Halley effects are.
            ProximaCosmos.renderSkyPass(pose, eye, far);
            boolean lunaShown = FilmView.shows(FilmView.LUNA);
            for (MoonFx fx : MoonFx.active()) {
                // Moon spheres are drawn before the atlas check, so they still show when the atlas
                // is not ready.
                if (!lunaShown || fx.finished() || !MoonSphere.inSky(fx, eye, pt)) continue;
                MoonSphere.renderSky(fx, eye, far, pt, pose);
            }
            // Everything below is drawn from the glow atlas.
            if (!GlowAtlas.ready()) return;
            // Two batches, one for the attached visuals and one for their glare, both drawn additively.
            BufferBuilder bodies = new BufferBuilder(BYTES, VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX_COLOR);
            // The glare needs its own storage because both builders are open and filled in the
            // same loops.
            BufferBuilder glare = new BufferBuilder(GLARE_BYTES, VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.POSITION_TEX_COLOR);
            GlowBatch out = new GlowBatch(GlowAtlas.sink(new Sky(bodies, pose)), eye, cam.getLeftVector(),
                    cam.getUpVector(), far);
            GlowBatch halo = new GlowBatch(GlowAtlas.sink(new Sky(glare, pose)), eye, cam.getLeftVector(),
                    cam.getUpVector(), far);
            for (MoonFx fx : MoonFx.active()) {
                if (lunaShown && !fx.finished() && MoonSphere.inSky(fx, eye, pt)) {
                    MoonVisuals.drawAttached(fx, MoonSphere.placement(fx, eye, far, pt), out, halo, fx.time(pt));
                }
            }
            for (HalleyFx fx : HalleyFx.active()) if (!fx.finished() && FilmView.shows(FilmView.HALLEY)) fx.renderSky(out, halo, pt);
            drawMesh(bodies, GlowAtlas.location(), true);
            // Glare is drawn after the bodies so it adds on top of them.
            drawMesh(glare, GlowAtlas.location(), true);
        } catch (RuntimeException | LinkageError e) {
            // Disable the pass once and log it.
            failed = true;
            HalleyAddon.LOG.error("The sky things drawn behind a shader pack's clouds stopped drawing "
                    + "(they go back to the world pass)", e);
        } finally {
            // Restored unconditionally, whatever the state was before draw.
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.setShaderColor(tint[0], tint[1], tint[2], tint[3]);
            RenderSystem.setShaderFogStart(fogStart);
        }
    }

    /** Whether this pass has been disabled after a failure. */
    public static boolean broken() {
        return failed;
    }

    /** Binds the position-texture-colour shader and the texture, and draws a built batch additively or alpha-blended. */
    public static void drawMesh(BufferBuilder builder, ResourceLocation texture, boolean added) {
        var built = builder.build();
        // A builder with no vertices gives null. Nothing is bound or drawn and the blend state is
        // left untouched.
        if (built == null) return;
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.enableBlend();
        if (added) {
            // Additive: colour is source × alpha plus destination, and alpha takes the source
            // value.
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                                            GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        } else {
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                                            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                                            GlStateManager.SourceFactor.ONE,
                                            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        }
        BufferUploader.drawWithShader(built);
    }

    /**
     * Transforms each position by the pose into one reused vector and square-roots the colour channels before
     * passing them on; lightmap, overlay and normal data are dropped.
     */
    public static final class Sky implements VertexConsumer {

        private final VertexConsumer out;
        private final Matrix4f pose;
        private final Vector3f at = new Vector3f();

        public Sky(VertexConsumer out, Matrix4f pose) {
            this.out = out;
            this.pose = pose;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // One vector is reused for every vertex. Its values are passed on before the next call
            // overwrites them.
            pose.transformPosition(x, y, z, at);
            out.addVertex(at.x, at.y, at.z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Colour channels are square-rooted; alpha passes through unchanged.
            out.setColor(root(r), root(g), root(b), a);
            return this;
        }

        @Override
        public VertexConsumer setUv(float x, float y) {
            out.setUv(x, y);
            return this;
        }

        /**
         * POSITION_TEX_COLOR has no overlay, lightmap or normal elements, so these are dropped.
         */
        @Override
        public VertexConsumer setUv1(int x, int y) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int x, int y) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        private static int root(int channel) {
            // Channels are clamped to 0–255 first. Roots brighten dim values: 64 becomes 128,
            // while 0 and 255 stay as they are.
            return (int) Math.round(Math.sqrt(Math.max(0, Math.min(255, channel)) / 255D) * 255D);
        }
    }
}
