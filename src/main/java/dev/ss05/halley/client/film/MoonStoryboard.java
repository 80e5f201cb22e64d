/*
 * Builds each strike's camera film as an ordered list of takes, each covering a span of
 * strike-clock ticks, where every take ends on the tick the next begins. A take's Frame is a
 * lambda that, given a Stage, the partial tick and the take's 0..1 progress t, returns a Pose. The
 * Stage supplies the caster's feet and facing and the plan time, and its keep() pulls a camera
 * clear of terrain. Luna's spans hang off the contact clock and MoonPlan.DURATION, and Halley's
 * off TOUCHDOWN, the plan's landing and its duration. The helpers share one perpendicular rule,
 * (x, z) to (-z, x), and one unclamped lerp.
 */
package dev.ss05.halley.client.film;

import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.MoonPlan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * A strike's film as takes on the strike's clock, free of any film library: each take is a span
 * of ticks and a frame that places the camera. Holds Luna's and Halley's own takes.
 */
public final class MoonStoryboard {
    private MoonStoryboard() {}

    /** Where the camera stands for one frame; fov and roll in degrees. */
    public record Pose(Vec3 camera, Vec3 lookAt, float fov, float roll) {}

    /** What a frame can ask of the filmed strike. */
    public interface Stage {
        /** The caster's feet. */
        Vec3 feet(float tick);

        /** The caster's facing on the ground, a unit vector. */
        Vec3 forward();

        /** The strike's plan time. */
        float time(float tick);

        /** The camera moved clear of the ground and unloaded chunks. */
        Vec3 keep(Vec3 camera, Vec3 feet);
    }

    /** One frame of a take: {@code tick} is the partial tick, {@code t} runs 0..1 across the take. */
    public interface Frame {
        /**
         * The returned Pose's camera and lookAt are world points, and fov and roll are in degrees.
         */
        Pose at(Stage stage, float tick, float t);
    }

    /** Ticks {@code from} to {@code to}; {@code steps} above 0 makes it a sweep sampled that many times. */
    public record Take(int from, int to, int steps, Frame frame) {
        /**
         * Zero steps marks a take that is not a sweep.
         */
        public static Take cut(int from, int to, Frame frame) {
            return new Take(from, to, 0, frame);
        }

        /**
         * Steps stays as given, so a sweep with zero steps is indistinguishable from a cut.
         */
        public static Take sweep(int from, int to, int steps, Frame frame) {
            return new Take(from, to, steps, frame);
        }
    }

    // ── Luna ───────────────────────────────────────────────────────────────

    /** The moonfall: the sky it comes from, its fall, the contact and the moon at rest. */
    public static List<Take> luna(MoonPlan plan) {
        List<Take> takes = new ArrayList<>();
        // The spans chain 0, 40, contact - 60, contact, contact + 50 and DURATION, and the contact
        // clock depends on whether the plan is epic.
        int contact = MoonPlan.contactClock(plan.params.epic());
        Vec3 target = plan.target;
        double crater = plan.params.craterRadius(), r = plan.params.moonRadius(), blast = plan.blastRadius();

        // 1. Over the shoulder, the look lifting to the sky it comes from.
        takes.add(Take.cut(0, 40, (stage, tick, t) -> {
            Vec3 feet = stage.feet(tick);
            Vec3 camera = shoulder(stage, feet);
            Vec3 horizon = feet.add(stage.forward().scale(30)).add(0, 8, 0);
            // Squaring t eases the look away from the horizon slowly: at t = 0.5 the aim is only a
            // quarter of the way to the moon's centre. The fov narrows from 55 to 45.
            return new Pose(camera, horizon.lerp(plan.centre(stage.time(tick)), t * t), lerp(t, 55, 45), 0);
        }));
        // 2. Wide and low beside the mark, swinging round under the falling moon.
        takes.add(Take.sweep(40, contact - 60, 8, (stage, tick, t) -> {
            Vec3 side = across(plan, stage);
            // The sweep swings from -20 to +20 degrees about the side direction.
            double a = Math.toRadians(lerp(t, -20, 20));
            Vec3 out = turn(side, a);
            // With crater 40 and moon radius 30, the camera stands 130 blocks out from the target
            // and 6 up, before keep() adjusts it.
            Vec3 camera = target.add(out.scale(crater * 2.5 + r)).add(0, 6, 0);
            return new Pose(stage.keep(camera, stage.feet(tick)), plan.centre(stage.time(tick)), lerp(t, 70, 60), 0);
        }));
        // 3. On the rim, looking up as it fills the sky.
        takes.add(Take.cut(contact - 60, contact, (stage, tick, t) -> {
            // The camera sits closer than in the sweep, at crater * 1.4 + r. The fov widens from
            // 70 to 95 and the roll tilts up to 3 degrees.
            Vec3 camera = target.add(across(plan, stage).scale(crater * 1.4 + r)).add(0, 2, 0);
            return new Pose(stage.keep(camera, stage.feet(tick)), plan.centre(stage.time(tick)),
                    lerp(t, 70, 95), lerp(t, 0, 3));
        }));
        // 4. Pulled far back over the contact.
        takes.add(Take.cut(contact, contact + 50, (stage, tick, t) -> {
            // The camera climbs from 0.3 to 0.5 blast radii as the take runs. The roll follows a
            // sine bump that is 0 at both ends and 2 degrees at t = 0.5.
            Vec3 camera = target.add(across(plan, stage).scale(blast * 1.2)).add(0, lerp(t, blast * 0.3, blast * 0.5), 0);
            return new Pose(stage.keep(camera, stage.feet(tick)), target, 75, (float) (2 * Math.sin(t * Math.PI)));
        }));
        // 5. A slow turn around the moon at rest.
        takes.add(Take.sweep(contact + 50, MoonPlan.DURATION, 10, (stage, tick, t) -> {
            // The orbit turns 0 to 40 degrees around the resting centre at r * 4 + crater out and
            // r * 1.5 up, looking at the moon at rest.
            Vec3 out = turn(across(plan, stage), Math.toRadians(lerp(t, 0, 40)));
            Vec3 camera = plan.restCentre.add(out.scale(r * 4 + crater)).add(0, r * 1.5, 0);
            return new Pose(stage.keep(camera, stage.feet(tick)), plan.restCentre, lerp(t, 66, 72), 0);
        }));
        return takes;
    }

    // ── Halley ─────────────────────────────────────────────────────────────

    /** The comet: its dive, the touchdown, the trench it ploughs and the landing. */
    public static List<Take> halley(HalleyPlan plan) {
        List<Take> takes = new ArrayList<>();
        Vec3 heading = plan.heading;
        // The heading turned a quarter turn about the vertical: a heading of (1, 0, 0) gives a
        // side of (0, 0, 1).
        Vec3 side = new Vec3(-heading.z, 0, heading.x);
        double length = plan.params.trenchLength(), crater = plan.params.craterRadius();
        // The wide shot's scale is the larger of the blast reach and the trench's length plus
        // width. Crater 20 with reach 3 gives 60, and a trench 80 long and 10 wide gives 90, so
        // reach is 90.
        double reach = Math.max(crater * plan.params.blastReach(), length + plan.params.trenchWidth());
        int touchdown = HalleyPlan.TOUCHDOWN, landing = plan.landing;

        // 1. Over the shoulder, looking along the heading and up.
        takes.add(Take.cut(0, 30, (stage, tick, t) -> {
            Vec3 feet = stage.feet(tick);
            // The look point rises from 6 to 20 blocks above a spot 30 ahead of the feet.
            return new Pose(shoulder(stage, feet), feet.add(stage.forward().scale(30)).add(0, lerp(t, 6, 20), 0),
                    lerp(t, 55, 45), 0);
        }));
        // 2. Beside the trench's line, watching the comet come in.
        Vec3 mid = plan.touchdown.add(heading.scale(length / 2));
        // The camera watches the trench's midpoint, half its length along the heading from the
        // touchdown, swinging -15 to +15 degrees at crater * 3 + 30 out and 10 up.
        takes.add(Take.sweep(30, touchdown - 40, 8, (stage, tick, t) -> {
            Vec3 camera = mid.add(turn(side, Math.toRadians(lerp(t, -15, 15))).scale(crater * 3 + 30)).add(0, 10, 0);
            return new Pose(stage.keep(camera, stage.feet(tick)), plan.comet(stage.time(tick)), lerp(t, 70, 60), 0);
        }));
        // 3. Low by the touchdown as it arrives.
        takes.add(Take.cut(touchdown - 40, touchdown, (stage, tick, t) -> {
            // The camera is fixed 25 to the side, 10 back along the heading and 3 up, and tracks
            // the comet with the fov widening from 80 to 95.
            Vec3 camera = plan.touchdown.add(side.scale(25)).subtract(heading.scale(10)).add(0, 3, 0);
            return new Pose(stage.keep(camera, stage.feet(tick)), plan.comet(stage.time(tick)), lerp(t, 80, 95), 0);
        }));
        // 4. Alongside the plough.
        if (landing > touchdown) {
            // This take exists only when the plough lasts a tick or more. Otherwise take 5 starts
            // where take 3 ends. The camera rides 30 to the side of the comet's head, 20 behind it
            // and 12 up.
            takes.add(Take.cut(touchdown, landing, (stage, tick, t) -> {
                Vec3 head = plan.comet(stage.time(tick));
                Vec3 camera = head.add(side.scale(30)).subtract(heading.scale(20)).add(0, 12, 0);
                return new Pose(stage.keep(camera, stage.feet(tick)), head, 80, lerp(t, 0, 3));
            }));
        }
        // 5. Wide over the crater.
        takes.add(Take.cut(landing, plan.duration, (stage, tick, t) -> {
            // The camera stands 1.5 reach behind the target and 0.5 reach to the side, rising from
            // 0.6 reach to a full reach.
            Vec3 camera = plan.target.subtract(heading.scale(reach * 1.5)).add(side.scale(reach * 0.5))
                    .add(0, lerp(t, reach * 0.6, reach), 0);
            return new Pose(stage.keep(camera, stage.feet(tick)), plan.target, 75, 0);
        }));
        return takes;
    }

    // ── helpers ────────────────────────────────────────────────────────────

    /** Behind and right of the caster's head. */
    private static Vec3 shoulder(Stage stage, Vec3 feet) {
        Vec3 fo = stage.forward();
        // The perpendicular of a facing of (0, 0, -1) is (1, 0, 0), so the offset lands to the
        // caster's right. The camera is 2.6 back, 0.9 right and 2 up from the feet.
        Vec3 right = new Vec3(-fo.z, 0, fo.x);
        return feet.add(fo.scale(-2.6)).add(right.scale(0.9)).add(0, 2.0, 0);
    }

    /** Across the moon's way in, on the ground; the caster's right when it falls straight down. */
    private static Vec3 across(MoonPlan plan, Stage stage) {
        // The horizontal direction from the target to the resting centre. When the two lie within
        // about 0.001 blocks of each other horizontally, the caster's facing stands in.
        Vec3 way = new Vec3(plan.restCentre.x - plan.target.x, 0, plan.restCentre.z - plan.target.z);
        if (way.lengthSqr() < 1e-6) way = stage.forward();
        way = way.normalize();
        return new Vec3(-way.z, 0, way.x);
    }

    /** {@code v} turned by {@code a} radians about the vertical. */
    private static Vec3 turn(Vec3 v, double a) {
        double cos = Math.cos(a), sin = Math.sin(a);
        // A rotation in the x-z plane with y kept: (1, 0, 0) turned by pi/2 gives (0, 0, 1).
        return new Vec3(v.x * cos - v.z * sin, v.y, v.x * sin + v.z * cos);
    }

    private static float lerp(float t, double a, double b) {
        // The result is not clamped, so a t outside 0..1 extrapolates past a or b.
        return (float) (a + (b - a) * t);
    }
}
