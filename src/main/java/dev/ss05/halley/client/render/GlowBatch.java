/*
 * Builds camera-facing, horizontal, upright and free quads, and hands their camera-relative
 * corners to a GlowAtlas.Sink. Each shape measures how far its anchor is from the eye, computes
 * one pull factor, and scales both the offset and the size by it. A distant glow is thus moved to
 * the far distance at the same angular size. The camera axes are fixed at construction, so a batch
 * serves one camera pose.
 */
package dev.ss05.halley.client.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Additive glow quads for one vertex batch. Positions go out relative to the camera, and anything beyond
 * {@code far} is pulled in to it, shrunk by the same factor so it looks the same size. Colours are 0xRRGGBB;
 * strength is a 0..1 brightness, and faint quads (at most 0.003) are skipped, except free-quad corners.
 */
public class GlowBatch {

    private final GlowAtlas.Sink sink;
    private final Vec3 eye;
    private final Vec3 left;
    private final Vec3 up;
    private final double far;

    public GlowBatch(GlowAtlas.Sink sink, Vec3 eye, Vector3f left, Vector3f up, double far) {
        this.sink = sink;
        this.eye = eye;
        this.left = new Vec3(left.x(), left.y(), left.z());
        this.up = new Vec3(up.x(), up.y(), up.z());
        this.far = far;
    }

    public Vec3 camera() {
        return eye;
    }

    /** A camera-facing quad {@code size} from its centre to each side, turned by {@code angle} radians. */
    public void billboard(Vec3 centre, double size, int sprite, int variant, int rgb, float strength, double angle) {
        if (strength <= 0.003F) return;
        double k = pull(centre);
        Vec3 c = centre.subtract(eye).scale(k);
        double cos = Math.cos(angle) * size * k, sin = Math.sin(angle) * size * k;
        // With angle 0, l is left × size and u is up × size. The corners then run left-top,
        // left-bottom, right-bottom, right-top, the order the sink's UVs follow for corners 0 to
        // 3.
        Vec3 l = left.scale(cos).add(up.scale(sin));
        Vec3 u = up.scale(cos).subtract(left.scale(sin));
        sink.quad(c.add(l).add(u), c.add(l).subtract(u), c.subtract(l).subtract(u), c.subtract(l).add(u),
                sprite, variant, rgb, strength);
    }

    /** A horizontal quad, {@code halfAlong} along the axis and {@code halfAcross} across it. */
    public void flat(Vec3 centre, Vec3 axis, double halfAlong, double halfAcross, int sprite, int variant, int rgb,
                     float strength) {
        if (strength <= 0.003F) return;
        Vec3 along = new Vec3(axis.x, 0, axis.z);
        // An upright axis has no horizontal part, so x stands in.
        along = along.lengthSqr() < 1e-9 ? new Vec3(1, 0, 0) : along.normalize();
        // across is along turned a quarter turn in the horizontal plane, so the quad is a
        // rectangle lying flat.
        Vec3 across = new Vec3(-along.z, 0, along.x);
        double k = pull(centre);
        Vec3 c = centre.subtract(eye).scale(k);
        Vec3 a = along.scale(halfAlong * k), b = across.scale(halfAcross * k);
        sink.quad(c.subtract(a).subtract(b), c.subtract(a).add(b), c.add(a).add(b), c.add(a).subtract(b),
                sprite, variant, rgb, strength);
    }

    /** An upright beam from {@code base}, {@code height} tall, turned across the view. */
    public void column(Vec3 base, double height, double halfWidth, int sprite, int variant, int rgb, float strength) {
        if (strength <= 0.003F) return;
        Vec3 view = base.subtract(eye);
        // A horizontal direction at right angles to the view, so the beam shows its width from any
        // side; looking straight down on it falls back to x.
        Vec3 side = new Vec3(-view.z, 0, view.x);
        side = side.lengthSqr() < 1e-9 ? new Vec3(1, 0, 0) : side.normalize();
        // Pulled by its midpoint, with the base and height scaled alike, so a tall beam keeps its
        // proportions.
        double k = pull(base.add(0, height / 2, 0));
        Vec3 b = view.scale(k), s = side.scale(halfWidth * k), h = new Vec3(0, height * k, 0);
        sink.quad(b.subtract(s), b.add(s), b.add(s).add(h), b.subtract(s).add(h), sprite, variant, rgb, strength);
    }

    /** One corner of a free quad; four calls in a row make one quad. */
    public void corner(Vec3 at, int rgb, float strength) {
        Vec3 p = at.subtract(eye);
        // There is no faint-quad cut here, because dropping one corner would put the sink's
        // four-corner count out of step; negative strength becomes 0 instead. Each corner is
        // pulled on its own.
        sink.corner(p.scale(pull(at)), rgb, Math.max(0, strength));
    }

    /** The factor that brings a point within {@code far} of the camera. */
    private double pull(Vec3 p) {
        double d = p.distanceTo(eye);
        // Example: far 256 and a point 1024 away give 0.25, so a glow of size 40 is drawn 256 away
        // at size 10.
        return d > far && d > 0 ? far / d : 1;
    }
}
