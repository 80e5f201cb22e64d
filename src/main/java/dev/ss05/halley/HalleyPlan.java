/*
 * Lays out one Halley strike as pure functions of plan time. The constructor derives the ground
 * heading from the yaw, the touchdown point trenchLength behind the target, the landing tick and
 * an entry offset drifted by the seed's low 16 bits. comet() follows an easing dive from that
 * offset down to the touchdown, then moves linearly along the trench through ploughed().
 * craterFloor() and trenchFloor() split the columns between them: a column inside the seed-wobbled
 * crater edge belongs to the crater, and a column outside it but in the trench's band belongs to
 * the trench. Both turn a depth into a block height below groundY through floorAt(). noise() gives
 * positional randomness that depends only on the position and the seed.
 */
package dev.ss05.halley;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * One Halley strike in plan ticks since release: the comet dives in, touches the ground at
 * {@link #TOUCHDOWN}, ploughs its trench along the caster's facing and lands at the target. Every
 * shape is a deterministic pure function of the tick and the plan, so every client re-derives the
 * same picture from the origin, the target, the yaw, the seed and the params.
 */
public final class HalleyPlan {
	/** The comet meets the ground at the trench's start and starts ploughing. */
	public static final int TOUCHDOWN = 300;

	/** Ticks the strike runs on after the landing. */
	public static final int AFTER = 100;

	/** How far back along its path the comet starts, and how high, in blocks. */
	private static final double ENTRY_RUN = 2400;
	private static final double ENTRY_HEIGHT = 1300;

	/** The crater's depth in the middle, as a share of its radius. */
	private static final double CRATER_DEPTH = 0.4;

	public final Vec3 target;
	public final long seed;
	public final HalleyParams params;

	/** The caster's facing on the ground, a unit vector. */
	public final Vec3 heading;
	/** Where the trench starts: trenchLength back from the target along the heading, at ground height. */
	public final Vec3 touchdown;
	/** The tick the comet lands at the target, after ploughing its trench. */
	public final int landing;
	public final int duration;

	private final Vec3 entry;
	private final float wobble;

	public HalleyPlan(Vec3 origin, Vec3 target, float yaw, long seed, HalleyParams params) {
		this.target = target;
		this.seed = seed;
		this.params = params;
		double rad = Math.toRadians(yaw);
		// Yaw 0 faces +z (0, 0, 1), and yaw 90 faces -x (-1, 0, 0); the vector is always
		// horizontal and of unit length.
		this.heading = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
		// For example, a target at 0, 0 with yaw 0, a trench of 90 and groundY 65 puts the
		// touchdown at 0, 65, -90.
		this.touchdown = new Vec3(target.x, params.groundY(), target.z).subtract(heading.scale(params.trenchLength()));
		// With the defaults this gives a landing of 300 + 45 = 345 and a duration of 445.
		this.landing = TOUCHDOWN + ploughTicks(params.trenchLength(), params.scale());
		this.duration = landing + AFTER;
		// The dive comes in from behind the heading, drifted up to 10 degrees to either side by the seed.
		double drift = Math.toRadians(((seed & 0xFFFF) / 65535.0 - 0.5) * 20.0);
		// The heading is rotated by the drift and negated, giving a horizontal unit vector that
		// points behind the caster.
		Vec3 back = new Vec3(-(heading.x * Math.cos(drift) - heading.z * Math.sin(drift)), 0,
			-(heading.z * Math.cos(drift) + heading.x * Math.sin(drift)));
		// This offset is measured from the touchdown: 2400 blocks back and 1300 blocks up.
		this.entry = back.scale(ENTRY_RUN).add(0, ENTRY_HEIGHT, 0);
		// Bits 16 to 31 of the seed give a phase from 0 to 2π, which edge() uses to turn the
		// crater's bumps.
		this.wobble = (float) ((seed >>> 16 & 0xFFFF) / 65535.0 * Math.PI * 2.0);
	}

	/**
	 * Ticks the comet takes to plough a trench this long: it runs at two blocks a tick at scale 1,
	 * faster with the square root of the scale. A trench of 90 at scale 1 takes 45.
	 */
	public static int ploughTicks(float trenchLength, float scale) {
		if (trenchLength <= 0) {
			return 0;
		}
		// A scale below 0.1 counts as 0.1, and any positive length takes at least 1 tick. Scale 4
		// with a trench of 360 gives 360 / (2·2) = 90.
		return Math.max(1, Mth.ceil(trenchLength / (2.0 * Math.sqrt(Math.max(0.1f, scale)))));
	}

	/**
	 * The plan's duration at power 1 for a configured trench length.
	 */
	public static int durationFor(float trenchLength) {
		// A trench of 90 gives 300 + 45 + 100 = 445.
		return TOUCHDOWN + ploughTicks(trenchLength, 1f) + AFTER;
	}

	/**
	 * Blocks the comet has ploughed from the touchdown by tick t: 0 before it, the whole trench
	 * from the landing on.
	 */
	public double ploughed(double t) {
		if (t <= TOUCHDOWN) {
			return 0;
		}
		// Progress is linear between touchdown and landing; with the defaults, t = 322.5 gives 45
		// of the 90 blocks. A zero-length trench has landing equal to TOUCHDOWN and takes the
		// first branch.
		return landing <= TOUCHDOWN ? params.trenchLength()
			: params.trenchLength() * Math.min(1.0, (t - TOUCHDOWN) / (landing - TOUCHDOWN));
	}

	/**
	 * The comet's position at plan time t: diving in faster and faster until the touchdown, then
	 * along the trench to the target, where it stays.
	 */
	public Vec3 comet(double t) {
		if (t < TOUCHDOWN) {
			// Negative times are held at the start. At t = 0 the whole entry offset applies, and
			// at t = 150 (k = 0.5) three quarters of it remains. Because the distance falls with
			// k², the comet speeds up as it nears the ground.
			double k = Math.max(0, t) / TOUCHDOWN;
			return touchdown.add(0, 0.5, 0).add(entry.scale(1 - k * k));
		}
		// Half a block above the ground, the comet runs along the heading. From the landing on it
		// rests at the target's x and z.
		return touchdown.add(0, 0.5, 0).add(heading.scale(ploughed(t)));
	}

	/** Horizontal distance from the target. */
	public double horizontal(double x, double z) {
		return Math.hypot(x - target.x, z - target.z);
	}

	/** The crater's boundary scale for a direction: within 1 +/- 0.09. */
	public double edge(double x, double z) {
		double ang = Math.atan2(z - target.z, x - target.x);
		// The two sine terms add at most 0.06 + 0.03, and the seed's wobble turns where the bumps
		// fall.
		return 1 + 0.06 * Math.sin(3 * ang + wobble) + 0.03 * Math.sin(7 * ang - wobble);
	}

	/**
	 * The crater's floor in column (x, z): the top block left standing, or Integer.MIN_VALUE outside
	 * the crater. Where the trench runs in, the deeper of the two wins.
	 */
	public int craterFloor(int x, int z) {
		// Column centres are measured, and dividing by edge() puts the boundary where the distance
		// equals radius × edge.
		double r = horizontal(x + 0.5, z + 0.5) / edge(x + 0.5, z + 0.5);
		double radius = params.craterRadius();
		if (r >= radius) {
			return Integer.MIN_VALUE;
		}
		double k = r / radius;
		// The bowl is a paraboloid. A radius of 20 is 8 deep in the middle and 6 deep halfway out
		// (k = 0.5). trenchDepth returns -1 off the trench, so there the bowl always wins.
		return floorAt(Math.max(radius * CRATER_DEPTH * (1 - k * k), trenchDepth(x, z)));
	}

	/**
	 * The trench's floor in column (x, z), or Integer.MIN_VALUE off the trench and inside the
	 * crater, which carves those columns itself.
	 */
	public int trenchFloor(int x, int z) {
		// This is the same inside test craterFloor uses, so no column is carved by both.
		if (horizontal(x + 0.5, z + 0.5) / edge(x + 0.5, z + 0.5) < params.craterRadius()) {
			return Integer.MIN_VALUE;
		}
		double depth = trenchDepth(x, z);
		return depth < 0 ? Integer.MIN_VALUE : floorAt(depth);
	}

	/**
	 * How deep the trench is in column (x, z), or -1 off it. It widens from 60% of its width at the
	 * touchdown to all of it at the target, deepens the same way, and is rounded across.
	 */
	private double trenchDepth(int x, int z) {
		double length = params.trenchLength();
		if (length <= 0) {
			return -1;
		}
		double px = x + 0.5 - touchdown.x;
		double pz = z + 0.5 - touchdown.z;
		// along is the projection of the column onto the heading from the touchdown; columns
		// before the touchdown or past the target are off the trench.
		double along = px * heading.x + pz * heading.z;
		if (along < 0 || along > length) {
			return -1;
		}
		// across is the perpendicular distance from the centre line, since the heading is a
		// horizontal unit vector.
		double across = Math.abs(px * heading.z - pz * heading.x);
		double grow = 0.6 + 0.4 * along / length;
		// With width 12, the half-width grows from 3.6 at the touchdown to 6 at the target. The
		// centre depth grows from 2.16 to 3.6, never less than 1, and falls to 0 at the sides as 1
		// - q².
		double half = params.trenchWidth() * 0.5 * grow;
		if (across >= half) {
			return -1;
		}
		double q = across / half;
		return Math.max(1.0, params.trenchWidth() * 0.3 * grow) * (1 - q * q);
	}

	private int floorAt(double depth) {
		// groundY is the first air, so the ground's own top block is one below it.
		return params.groundY() - 1 - (int) Math.round(depth);
	}

	/** Deterministic per-position noise in [0, 1), the same on every client. */
	public float noise(int x, int y, int z) {
		// The position's hash is combined with the strike seed, then mixed by shifts and a
		// multiply. The top 24 bits divided by 2^24 land in [0, 1).
		long h = Mth.getSeed(x, y, z) ^ seed;
		h ^= h >>> 33;
		h *= 0xFF51AFD7ED558CCDL;
		h ^= h >>> 33;
		return (h >>> 40) / 16777216.0F;
	}
}
