/*
 * Generates the glow sprite sheet in code, uploads it as a dynamic texture under one resource
 * location, and turns quads into vertices that address its cells. ready must succeed before
 * anything draws from the sheet. Callers wrap their vertex consumer in a Sink and feed it through
 * GlowBatch: the batch supplies camera-relative corners and the Sink adds UVs and colour. All
 * state is static, so one sheet serves every caller.
 */
package dev.ss05.halley.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The glow sprites, generated once into one texture: a row of sprites across, their variants down. Sprite 1 is a
 * ring, sprites 3 and 8 fade across their width only, {@link #SOLID} is plain white (for free quads) and every
 * other sprite is a round glow, tighter in variant 1.
 */
public final class GlowAtlas {

    /** The sprite used by free quads. */
    public static final int SOLID = 15;

    /**
     * The sheet is 512 by 128 pixels: 16 cells of 32 across and 4 down.
     */
    private static final int CELL = 32, SPRITES = 16, VARIANTS = 4;
    private static final ResourceLocation LOCATION = HalleyAddon.id("textures/misc/glow.png");

    private static boolean built;
    private static boolean ready;

    private GlowAtlas() {}

    /** Whether the atlas is uploaded; the first call builds it. */
    public static boolean ready() {
        if (!built) {
            // Set before the attempt, so a failed build is logged once and never retried; ready
            // then stays false and callers draw no glows.
            built = true;
            try {
                NativeImage image = new NativeImage(CELL * SPRITES, CELL * VARIANTS, true);
                for (int s = 0; s < SPRITES; s++) for (int v = 0; v < VARIANTS; v++) paint(image, s, v);
                Minecraft.getInstance().getTextureManager().register(LOCATION, new DynamicTexture(image));
                ready = true;
            } catch (RuntimeException | LinkageError e) {
                HalleyAddon.LOG.warn("Couldn't build the glow sprites; glows stay off: {}", e.toString());
            }
        }
        return ready;
    }

    public static ResourceLocation location() {
        return LOCATION;
    }

    public static Sink sink(VertexConsumer out) {
        return new Sink(out);
    }

    private static void paint(NativeImage image, int sprite, int variant) {
        for (int y = 0; y < CELL; y++) {
            for (int x = 0; x < CELL; x++) {
                // Offsets from the cell's centre, -1..1.
                double dx = (x + 0.5) / CELL * 2 - 1, dy = (y + 0.5) / CELL * 2 - 1;
                double r = Math.min(1, Math.sqrt(dx * dx + dy * dy));
                // Ring example: alpha peaks at r = 0.8 and reaches zero at 0.675 and 0.925. A
                // round glow at r = 0.5 gets 0.25, or 0.0625 in variant 1. r is capped at 1, so
                // the cell's corners get alpha 0.
                double a = sprite == SOLID ? 1
                        : sprite == 1 ? Math.max(0, 1 - Math.abs(r - 0.8) * 8)
                        : sprite == 3 || sprite == 8 ? Math.pow(1 - Math.abs(dx), 2)
                        : Math.pow(1 - r, variant == 1 ? 4 : 2);
                // Alpha goes in the top byte and every colour bit is set, so the sprites are white
                // and the vertex colour tints them.
                image.setPixelRGBA(sprite * CELL + x, variant * CELL + y, (Mth.clamp((int) (a * 255), 0, 255) << 24) | 0xFFFFFF);
            }
        }
    }

    /** Writes camera-relative quads with the UVs of their sprite's cell; colour alpha carries the strength. */
    public static final class Sink {
        private final VertexConsumer out;
        /** Which corner of the current free quad comes next. */
        private int corner;

        private Sink(VertexConsumer out) {
            this.out = out;
        }

        /** One quad, its corners in order around it. */
        void quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int sprite, int variant, int rgb, float strength) {
            Vec3[] at = {a, b, c, d};
            for (int i = 0; i < 4; i++) vertex(at[i], sprite, variant, i, rgb, strength);
        }

        /** One corner of a free quad; four in a row make the quad. */
        void corner(Vec3 at, int rgb, float strength) {
            vertex(at, SOLID, 0, corner, rgb, strength);
            // Kept across calls and wrapped with & 3, so each run of four calls gets the cell's
            // four corners in order.
            corner = (corner + 1) & 3;
        }

        private void vertex(Vec3 p, int sprite, int variant, int i, int rgb, float strength) {
            // Half a texel in from the cell's edge, so neighbouring cells never bleed in.
            float inset = 0.5F / CELL;
            // Corners 0 and 1 take the cell's left edge and 2 and 3 its right; 0 and 3 take the
            // top and 1 and 2 the bottom, so 0..3 go round the cell. Example: sprite 1, corner 0
            // gives u = (1 + 0.015625) / 16 ≈ 0.0635. The modulo wraps out-of-range indices back
            // into the sheet.
            float u = (sprite % SPRITES + (i == 0 || i == 1 ? inset : 1 - inset)) / SPRITES;
            float v = (variant % VARIANTS + (i == 0 || i == 3 ? inset : 1 - inset)) / VARIANTS;
            out.addVertex((float) p.x, (float) p.y, (float) p.z)
                    .setUv(u, v)
                    .setColor((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255, Mth.clamp((int) (strength * 255), 0, 255));
        }
    }
}
