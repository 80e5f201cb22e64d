/*
 * Places and draws the moon as a shaded sphere for the sky pass. placement pulls the plan's centre
 * toward the eye so the whole sphere fits inside the far plane. renderSky builds a
 * latitude-longitude mesh at that placement, drops faces turned away, and colours each corner from
 * a fixed light direction plus the burn heat from MoonVisuals. inSky decides whether this pass
 * applies at all, and MoonVisuals.drawAttached takes the same Placement so its glows sit on the
 * body as drawn.
 */
package dev.ss05.halley.client.luna.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.render.SkyPass;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The moon's sphere in the sky pass: where it stands, how big, and its shaded mesh. */
public final class MoonSphere {

    /** Where the sphere is drawn: its centre and radius pulled in to stay within the far plane. */
    public record Placement(Vec3 centre, double radius) {}

    /** Light on the moon, from high up. */
    private static final Vec3 SUN = new Vec3(0.3, 0.9, 0.2).normalize();

    private MoonSphere() {}

    /** Whether the moon's lowest point stands above a shader pack's cloud deck, so the sky pass draws it. */
    public static boolean inSky(MoonFx fx, Vec3 eye, float pt) {
        // Uses the plan's own centre and radius rather than placement, so the test doesn't depend
        // on the far distance.
        return SkyPass.above(eye, fx.plan.centre(fx.time(pt)).y - fx.plan.params.moonRadius());
    }

    /**
     * Scales the centre offset and the radius by one factor k about the eye, which keeps the
     * sphere's apparent size. Example: far 512, distance 1000 and radius 100 give k = 512 / 1100 ≈
     * 0.465, a centre 465.5 away and a radius of 46.5, whose far side lands at 512. The 0.001
     * floor keeps a nonzero size, and d > 0 skips scaling when the eye sits at the centre.
     */
    public static Placement placement(MoonFx fx, Vec3 eye, double far, float pt) {
        Vec3 centre = fx.plan.centre(fx.time(pt));
        double r = fx.plan.params.moonRadius();
        double d = centre.distanceTo(eye);
        // Its far side stays inside the far plane; the sphere shrinks by the same factor.
        double k = d + r > far && d > 0 ? Math.max(0.001, far / (d + r)) : 1;
        return new Placement(eye.add(centre.subtract(eye).scale(k)), r * k);
    }

    /** Draws the sphere's faces turned toward the eye, lit from above and glowing where it burns. */
    public static void renderSky(MoonFx fx, Vec3 eye, double far, float pt, Matrix4f pose) {
        Placement p = placement(fx, eye, far, pt);
        // The centre relative to the eye, since the vertices are written camera-relative through
        // pose.
        Vec3 c = p.centre().subtract(eye);
        float heat = MoonVisuals.heat(fx.time(pt));
        // 16 by 32 quads, at most 512 before culling; the mesh is rebuilt on every call.
        int rings = 16, sectors = 32;
        BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < rings; i++) {
            for (int j = 0; j < sectors; j++) {
                // Culling tests the normal at each quad's middle, so a quad on the silhouette is
                // kept or dropped whole.
                Vec3 mid = normal(i + 0.5, j + 0.5, rings, sectors);
                // Faces turned away are skipped: the pass writes no depth.
                if (mid.dot(c.add(mid.scale(p.radius()))) > 0) continue;
                corner(b, pose, c, p.radius(), normal(i, j, rings, sectors), heat);
                corner(b, pose, c, p.radius(), normal(i + 1, j, rings, sectors), heat);
                corner(b, pose, c, p.radius(), normal(i + 1, j + 1, rings, sectors), heat);
                corner(b, pose, c, p.radius(), normal(i, j + 1, rings, sectors), heat);
            }
        }
        MeshData mesh = b.build();
        // build gives null when every face was culled, and then nothing is drawn.
        if (mesh == null) return;
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.defaultBlendFunc();
        BufferUploader.drawWithShader(mesh);
    }

    private static Vec3 normal(double i, double j, int rings, int sectors) {
        // polar runs from 0 at the top (y = 1) to π at the bottom (y = -1), and around makes a
        // full turn, so the result is already unit length.
        double polar = Math.PI * i / rings, around = Math.PI * 2 * j / sectors;
        return new Vec3(Math.sin(polar) * Math.cos(around), Math.cos(polar), Math.sin(polar) * Math.sin(around));
    }

    private static void corner(BufferBuilder b, Matrix4f pose, Vec3 centre, double radius, Vec3 n, float heat) {
        Vec3 at = centre.add(n.scale(radius));
        // The 0.3 floor keeps the unlit side from going black. Example: the straight-down normal
        // faces away from SUN, so lit is 0.3 and grey 0.234; with heat 1 its colour is (1, 0.634,
        // 0).
        float lit = (float) (0.3 + 0.7 * Math.max(0, n.dot(SUN)));
        // The underside glows orange while it burns.
        float burn = heat * (float) Math.max(0, -n.y);
        float grey = 0.78F * lit;
        b.addVertex(pose, (float) at.x, (float) at.y, (float) at.z)
                .setColor(Math.min(1, grey + burn), Math.min(1, grey + 0.4F * burn), grey * (1 - burn), 1F);
    }
}
