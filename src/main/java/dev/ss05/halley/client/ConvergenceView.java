package dev.ss05.halley.client;

import dev.ss05.halley.client.render.GlowBatch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** A ground sigil at the target that lights one tick per colour, then trails spiralling down
 *  toward the target as the hit nears, then a flash and an expanding ring in the same colours.
 *  With {@code ring} set, each colour also marks its own point and links it to the target. */
public final class ConvergenceView {

    private static final int STARLIGHT = 0xE6DCFF;
    private static final double SPIRAL = 60;
    private static final double SHOCK = 60;

    private static final List<ConvergenceView> ACTIVE = new ArrayList<>();

    private final Vec3 target;
    private final long startAt;
    private final long hitAt;
    private final int[] colors;
    private final Vec3[] points;
    private final boolean ring;
    private final double radius;

    private ConvergenceView(Vec3 target, long startAt, long hitAt, int[] colors, Vec3[] points, boolean ring) {
        // Lifted a little so every flat mark drawn at the target sits just above the ground.
        // Points get the same lift where they are drawn as marks.
        this.target = target.add(0, 0.08, 0);
        this.startAt = startAt;
        this.hitAt = hitAt;
        // An empty cast falls back to one starlight colour, so n is never zero in the divisions by
        // n below.
        this.colors = colors.length == 0 ? new int[] { STARLIGHT } : colors;
        this.points = points;
        this.ring = ring;
        double out = 0;
        // Only horizontal distance counts. For example, points 10 and 20 out with ring give radius
        // 32; without ring the radius is always 24 and points are ignored here.
        for (Vec3 p : points) out = Math.max(out, Math.hypot(p.x - target.x, p.z - target.z));
        this.radius = ring ? out + 12 : 24;
    }

    public static void start(Vec3 target, long now, long hitAt, int[] colors, Vec3[] points, boolean ring) {
        ACTIVE.add(new ConvergenceView(target, now, hitAt, colors, points, ring));
    }

    public static List<ConvergenceView> active(long now) {
        // A view stays until 20 ticks after the ring ends; with hitAt 100 it goes once now passes
        // 180. It is also dropped if the clock reads more than 20 ticks before its start.
        ACTIVE.removeIf(view -> now > view.hitAt + SHOCK + 20 || now < view.startAt - 20);
        return ACTIVE;
    }

    public static boolean any() {
        return !ACTIVE.isEmpty();
    }

    public static void clearAll() {
        ACTIVE.clear();
    }

    public void render(GlowBatch out, double t) {
        double since = t - startAt;
        double toHit = hitAt - t;
        double after = t - hitAt;
        // Phases overlap: the sigil lasts until 4 ticks after the hit, the spiral runs from 60
        // before until 2 after, and the shock starts at the hit.
        if (after < 4) sigil(out, since, toHit);
        if (toHit < SPIRAL && after < 2) spiral(out, toHit);
        if (after >= 0) shock(out, after);
    }

    // ── Acts ────────────────────────────────────────────────────────────────

    /** The sigil: a flat mark at foot height whose ticks are the cast's own colours. */
    private void sigil(GlowBatch out, double since, double toHit) {
        int n = colors.length;
        // Fades in over the first 20 ticks and out over the 4 ticks after the hit, where toHit
        // turns negative.
        float in = smooth(since / 20) * (1 - smooth(-toHit / 4));
        // Ramps 0 to 1 over the last 20 ticks, shrinking the sigil to 55% and brightening it.
        float close = smooth((20 - toHit) / 20);
        double r = radius * (1 - 0.45 * close);
        float bright = 0.55f + 0.45f * close;
        Vec3 axis = new Vec3(1, 0, 0);
        out.flat(target, axis, r, r, 1, 0, STARLIGHT, 0.5f * in * bright);
        out.flat(target, axis, r * 0.9, r * 0.9, 1, 1, STARLIGHT, 0.35f * in * bright);
        double spin = since * 0.006;
        // Ticks light one after another, spread over the lead-in.
        double lightEvery = Math.max(4, Math.min(20, (hitAt - startAt - 40.0) / n));
        for (int k = 0; k < n; k++) {
            // Tick k starts lighting 6 + k * lightEvery ticks in and is fully lit 10 ticks later.
            float lit = smooth((since - 6 - k * lightEvery) / 10) * in;
            if (lit <= 0) continue;
            double from = spin + 2 * Math.PI * k / n;
            // 0.82 leaves a gap between neighbouring colours' arcs.
            double span = 2 * Math.PI / n * 0.82;
            // For example, 3 colours get 8 dashes each and 12 colours get the floor of 3.
            int dashes = Math.max(3, 24 / n);
            for (int j = 0; j < dashes; j++) {
                double a0 = from + span * j / dashes;
                double a1 = from + span * (j + 0.8) / dashes;
                Vec3 p0 = onCircle(a0, r * 0.8);
                Vec3 p1 = onCircle(a1, r * 0.8);
                dash(out, p0, p1, 0.55 + 0.25 * close, colors[k], 0.95f * lit * bright);
            }
        }
        out.flat(target, axis, 6, 6, 6, 0, 0xFFFFFF, 0.85f * in);
        float beat = 0.7f + 0.3f * (float) Math.sin(since * (0.2 + 0.8 * close));
        out.billboard(target.add(0, 1.5, 0), 2.5 + 2.5 * close, 0, 0, STARLIGHT, 0.7f * in * beat, 0);
        if (ring) {
            // Mark each colour's point and dash a line from the target out to it.
            for (int k = 0; k < Math.min(n, points.length); k++) {
                float lit = smooth((since - 6 - k * lightEvery) / 10) * in;
                Vec3 p = points[k].add(0, 0.08, 0);
                out.flat(p, axis, 5, 5, 6, 0, colors[k], 0.9f * lit);
                int steps = 8;
                for (int j = 0; j < steps; j++) {
                    Vec3 a = target.lerp(p, (double) j / steps);
                    Vec3 b = target.lerp(p, (j + 0.6) / steps);
                    dash(out, a, b, 0.35, colors[k], 0.6f * lit);
                }
            }
        }
    }

    /** Each colour spirals down from high above toward its point as the hit nears, with a
     *  column over the target. */
    private void spiral(GlowBatch out, double toHit) {
        // p runs from 1 at 60 ticks out down to 0 at the hit, and stays 0 after it.
        double p = Mth.clamp(toHit / SPIRAL, 0, 1);
        float in = smooth((SPIRAL - toHit) / 10);
        int n = colors.length;
        for (int k = 0; k < n; k++) {
            Vec3 home = ring && k < points.length ? points[k] : target;
            for (int j = 0; j < 3; j++) {
                // Three trails per colour, a third of a colour's slot apart, winding two full
                // turns as p falls to 0.
                double angle = 2 * Math.PI * (k + j / 3.0) / n + (1 - p) * Math.PI * 4;
                double r = radius * 1.6 * p + 1;
                // Height falls from 114 at p = 1 to 4 at the hit, faster near the end.
                Vec3 at = home.add(Math.cos(angle) * r, 4 + 110 * p * p, Math.sin(angle) * r);
                out.billboard(at, 1.4 + 2.2 * (1 - p), 2, 0, colors[k], 0.95f * in, angle);
                out.billboard(at, 3.5, 0, 1, colors[k], 0.35f * in, 0);
            }
        }
        out.column(target, 40 + 220 * (1 - p), 0.5 + 1.2 * (1 - p), 3, 0, STARLIGHT, 0.7f * in);
    }

    /** A flash at the hit, then an expanding ring in the cast's colours. */
    private void shock(GlowBatch out, double after) {
        float flash = 1 - smooth(after / 8);
        out.billboard(target.add(0, 3, 0), 30 * (1 + after * 0.3), 0, 0, 0xFFFFFF, flash, 0);
        // Past 60 ticks only the flash call remains, and it is already zero after 8.
        if (after > SHOCK) return;
        float k = 0.9f * (1 - smooth(after / 50));
        // One ring whose arcs blend through the colours in order.
        double r = 8 + after * 5;
        out.flat(target, new Vec3(1, 0, 0), r * 0.92, r * 0.92, 9, 0, STARLIGHT, 0.5f * k);
        int pieces = 64;
        int n = colors.length;
        for (int j = 0; j < pieces; j++) {
            double a0 = 2 * Math.PI * j / pieces;
            double a1 = 2 * Math.PI * (j + 1) / pieces;
            // Spreads the colours over the 64 arcs, blending each into the next and the last back
            // into the first. With 4 colours, arc 24 gives along = 1.5, halfway from colours[1] to
            // colours[2].
            double along = (double) j / pieces * n;
            int c = mix(colors[(int) along % n], colors[((int) along + 1) % n], (float) (along - Math.floor(along)));
            dash(out, onCircle(a0, r), onCircle(a1, r), 1.2 + after * 0.04, c, k);
        }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private Vec3 onCircle(double angle, double r) {
        return target.add(Math.cos(angle) * r, 0, Math.sin(angle) * r);
    }

    /** A flat quad of fixed half-thickness between two ground points. */
    private static void dash(GlowBatch out, Vec3 a, Vec3 b, double halfThickness, int rgb, float strength) {
        Vec3 along = new Vec3(b.x - a.x, 0, b.z - a.z);
        double l = along.length();
        // Also keeps the normalisation below from dividing by zero.
        if (l < 1e-6 || strength <= 0.003f) return;
        Vec3 d = along.scale(1 / l);
        // The axis is the dash direction turned a quarter turn in the horizontal plane.
        out.flat(a.lerp(b, 0.5), new Vec3(-d.z, 0, d.x), halfThickness, l * 0.5, 8, 0, rgb, strength);
    }

    private static int mix(int a, int b, float k) {
        int r = Math.round(Mth.lerp(k, (a >> 16) & 0xFF, (b >> 16) & 0xFF));
        int g = Math.round(Mth.lerp(k, (a >> 8) & 0xFF, (b >> 8) & 0xFF));
        int bl = Math.round(Mth.lerp(k, a & 0xFF, b & 0xFF));
        // No alpha byte; colours here are plain RGB.
        return (r << 16) | (g << 8) | bl;
    }

    private static float smooth(double x) {
        double k = Mth.clamp(x, 0, 1);
        // Smoothstep: 0 at or below 0, 1 at or above 1, 0.5 at 0.5.
        return (float) (k * k * (3 - 2 * k));
    }

}
