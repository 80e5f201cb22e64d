package dev.ss05.halley.client.film;

import dev.ss05.halley.ProximaPlan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * The Proxima cuts, defined in the plan's own terms: its target, its front direction,
 * the nose it backs off that target and the wave it sends out.
 */
public final class ProximaStoryboard {
    private ProximaStoryboard() {}

    /** Last tick of the timeline. */
    public static final int END = 720;

    public static List<MoonStoryboard.Take> takes(ProximaPlan plan) {
        List<MoonStoryboard.Take> takes = new ArrayList<>();
        Vec3 target = plan.target;
        Vec3 ahead = plan.frontDirection();
        // Seaward on the ground plane: back along the front direction.
        Vec3 seaward = new Vec3(-ahead.x, 0.0, -ahead.z).normalize();
        // A quarter turn of seaward on the ground plane. It is unit length, so offsets along it
        // are in blocks.
        Vec3 side = new Vec3(-seaward.z, 0.0, seaward.x);
        double bowl = plan.params.bowlRadius();
        double ring = plan.params.scorchRadius();

        // 1. Close on the feet, easing in toward the hand-height look point. 0 … 32.
        takes.add(MoonStoryboard.Take.cut(0, 32, (stage, tick, t) -> {
            Vec3 feet = stage.feet(tick);
            Vec3 lookAt = frame(stage, feet, 0.36, 1.38, 0.62);
            Vec3 camera = frame(stage, feet,
                    lerp(t, 1.3, 1.08), lerp(t, 1.72, 1.56), lerp(t, 2.0, 1.75));
            return new MoonStoryboard.Pose(camera, lookAt, (float) lerp(t, 46.0, 40.0), 0.0F);
        }));

        // 2. The rise: the camera whips back over the feet, pitches down and climbs
        // with the body while drifting sideways. 32 … 59.
        takes.add(MoonStoryboard.Take.cut(32, 59, (stage, tick, t) -> {
            Vec3 feet = stage.feet(tick);
            Vec3 front = stage.forward();
            Vec3 right = new Vec3(-front.z, 0.0, front.x);
            // The take runs 27 ticks, so w counts 20-tick units from tick 32 and ends at 1.35.
            // riseHeight below then sees the same age as the cut, so the camera climbs with the
            // body.
            double w = t * 27.0F / 20.0;
            // The whip-over completes by w = 0.15, three ticks in. After that the camera sits
            // directly over the feet.
            double couple = smooth(w / 0.15);
            // Reaches 1 at w = 1.3 (tick 58), so the sideways drift and the field of view settle a
            // tick before the cut ends.
            double arc = rise(w);
            double bodyY = riseHeight(32.0 + w * 20.0);
            // At the end of the rise this is feet + 20 right + 480 up, the same spot take 3 holds.
            Vec3 camera = feet.add(front.scale(-1.2 * (1.0 - couple)))
                            .add(right.scale(20.0 * arc * arc))
                            .add(0.0, bodyY, 0.0);
            double look = Math.toRadians(lerp((float) couple, 20.0, 87.0));
            // A point one unit away, pitched down by look. At 87° this matches take 3's look
            // direction.
            Vec3 lookAt = camera.add(front.scale(Math.cos(look))).add(0.0, -Math.sin(look), 0.0);
            return new MoonStoryboard.Pose(stage.keep(camera, feet), lookAt,
                    (float) lerp((float) arc, 70.0, 64.0), 0.0F);
        }));

        // 3. Hold at the top of the rise, looking nearly straight down. 59 … 350.
        takes.add(MoonStoryboard.Take.cut(59, 350, (stage, tick, t) -> {
            Vec3 feet = stage.feet(tick);
            Vec3 front = stage.forward();
            Vec3 right = new Vec3(-front.z, 0.0, front.x);
            Vec3 camera = feet.add(right.scale(20.0)).add(0.0, 480.0, 0.0);
            return new MoonStoryboard.Pose(stage.keep(camera, feet),
                    camera.add(front.scale(0.05)).add(0.0, -1.0, 0.0),
                    64.0F, 0.0F);
        }));

        // 4. Behind the feet, looking up and out seaward. 350 … 386.
        takes.add(MoonStoryboard.Take.cut(350, 386, (stage, tick, t) -> {
            Vec3 feet = stage.feet(tick);
            Vec3 camera = feet.add(stage.forward().scale(-1.1)).add(0.0, 1.7, 0.0);
            Vec3 rim = feet.add(seaward.scale(40.0)).add(0.0, 30.0, 0.0);
            return new MoonStoryboard.Pose(stage.keep(camera, feet), rim,
                    (float) lerp(t, 62.0, 70.0), 0.0F);
        }));

        // 5. The approach, seen low from the side of the bowl. 386 … 434.
        takes.add(MoonStoryboard.Take.cut(386, 434, (stage, tick, t) -> {
            Vec3 camera = target.add(side.scale(bowl * 0.8))
                    .add(seaward.scale(-bowl * 0.5)).add(0.0, 2.4, 0.0);
            Vec3 ship = nose(plan, stage.time(tick));
            return new MoonStoryboard.Pose(stage.keep(camera, stage.feet(tick)),
                    camera.lerp(ship, 0.5).add(0.0, 40.0, 0.0),
                    (float) lerp(t, 78.0, 72.0), 0.0F);
        }));

        // 6. An arc around the scorch ring, looking between the target and the nose.
        // 434 … 498.
        takes.add(MoonStoryboard.Take.cut(434, 498, (stage, tick, t) -> {
            double arc = Math.toRadians(lerp(t, -30.0, 25.0));
            // A unit vector on the ground plane that swings from -30° to 25° off the side axis, so
            // the radius stays ring * 0.9.
            Vec3 direction = side.scale(Math.cos(arc)).add(seaward.scale(-Math.sin(arc)));
            Vec3 camera = target.add(direction.scale(ring * 0.9)).add(0.0, ring * lerp(t, 0.35, 0.22), 0.0);
            Vec3 ship = nose(plan, stage.time(tick));
            return new MoonStoryboard.Pose(stage.keep(camera, stage.feet(tick)),
                    target.lerp(ship, 0.45),
                    (float) lerp(t, 70.0, 80.0), 0.0F);
        }));

        // 7. Low beyond the bowl, staring at the nose, widening and rolling. 498 … 510.
        takes.add(MoonStoryboard.Take.cut(498, 510, (stage, tick, t) -> {
            Vec3 camera = target.add(seaward.scale(-bowl * 1.6)).add(0.0, 2.0, 0.0);
            return new MoonStoryboard.Pose(stage.keep(camera, stage.feet(tick)),
                    nose(plan, stage.time(tick)),
                    (float) lerp(t, 76.0, 92.0),
                    (float) lerp(t, 0.0, 4.0));
        }));

        // 8. Off the rim and up, pulling back from the bowl. 510 … 542.
        Vec3 outward = side.scale(0.7).add(seaward.scale(-0.7)).normalize();
        takes.add(MoonStoryboard.Take.cut(510, 542, (stage, tick, t) -> {
            double s = t * t * (3.0 - 2.0 * t);
            Vec3 camera = target
                    .add(outward.scale(lerp((float) s, bowl * 2.4, bowl * 3.2)))
                    .add(0.0, lerp((float) s, bowl * 0.5, bowl * 1.0), 0.0);
            return new MoonStoryboard.Pose(stage.keep(camera, stage.feet(tick)),
                    target.add(0.0, bowl * 0.3, 0.0),
                    (float) lerp((float) s, 66.0, 74.0), 0.0F);
        }));

        // 9. Following the wave out across the scorch ring, with a brief roll.
        // 542 … 662.
        takes.add(MoonStoryboard.Take.cut(542, 662, (stage, tick, t) -> {
            double s = t * t * (3.0 - 2.0 * t);
            double wave = plan.waveRadius(stage.time(tick));
            Vec3 camera = target
                    .add(outward.scale(lerp((float) s, ring * 0.8, ring * 1.05)))
                    .add(0.0, lerp((float) s, ring * 0.1, ring * 0.3), 0.0);
            Vec3 lookAt = target.add(outward.scale(wave * 0.45)).add(0.0, lerp((float) s, bowl * 0.4, 4.0), 0.0);
            return new MoonStoryboard.Pose(stage.keep(camera, stage.feet(tick)),
                    lookAt,
                    (float) lerp((float) s, 76.0, 66.0),
                    (float) (2.0 * Math.sin(t * Math.PI)));
        }));

        // 10. A slow sweep around the target to the end of the timeline. 662 … 720.
        Vec3 bearing = side.scale(-0.6).add(seaward.scale(0.8)).normalize();
        takes.add(MoonStoryboard.Take.sweep(662, END, 10, (stage, tick, t) -> {
            double a = Math.toRadians(lerp(t, 0.0, 30.0));
            // Turns from bearing toward its perpendicular over 30°.
            Vec3 direction = bearing.scale(Math.cos(a)).add(new Vec3(-bearing.z, 0.0, bearing.x).scale(Math.sin(a)));
            Vec3 camera = target.add(direction.scale(ring * lerp(t, 0.3, 0.45)))
                    .add(0.0, ring * lerp(t, 0.18, 0.32), 0.0);
            return new MoonStoryboard.Pose(stage.keep(camera, stage.feet(tick)),
                    target,
                    (float) lerp(t, 66.0, 72.0), 0.0F);
        }));
        return takes;
    }

    /** Body height at a given tick, eased exponentially from 2.2 up to 480 over the rise. */
    public static double riseHeight(double age) {
        double t = rise((age - 32.0) / 20.0);
        // Pinned at 2.2 when t = 0 and 480 when t = 1. Halfway, at t = 0.5, it is only about 38.5,
        // so most of the climb comes late.
        return 2.2 + 477.8 * (Math.exp(5.0 * t) - 1.0) / (Math.exp(5.0) - 1.0);
    }

    private static double rise(double w) {
        // Clamped to 0…1. It starts at w = 0.1 and saturates at w = 1.3.
        return Math.min(1.0, Math.max(0.0, (w - 0.1) / 1.2));
    }

    /** The nose point: the target backed off along the plan's front direction. */
    private static Vec3 nose(ProximaPlan plan, double time) {
        return plan.target.subtract(plan.frontDirection().scale(plan.frontDistance(time)));
    }

    private static double smooth(double u) {
        double v = Math.min(1.0, Math.max(0.0, u));
        return v * v * (3.0 - 2.0 * v);
    }

    private static double lerp(float t, double a, double b) {
        return a + (b - a) * t;
    }

    private static Vec3 frame(MoonStoryboard.Stage stage, Vec3 anchor, double right, double up, double forward) {
        Vec3 fo = stage.forward();
        Vec3 rt = new Vec3(-fo.z, 0.0, fo.x);
        // Right and forward are horizontal, and up is added straight to Y.
        return anchor.add(rt.x * right + fo.x * forward, up, rt.z * right + fo.z * forward);
    }
}
