package dev.ss05.halley;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The sequence around one strike, in ticks since release. The strike's shapes are
 * deterministic pure functions of the tick and the plan, so every client re-derives the same
 * picture from the target, the seed and the params.
 */
public final class ProximaPlan {
	/**
	 * Phase start ticks, in ascending order; the sequence depends on that order. IMPACT works out
	 * to 510, and DURATION ends the sequence at 840.
	 */
	public static final int PRESS = 7;

	public static final int ASCENT = 32;

	public static final int ORBIT = 59;

	public static final int WARP = 100;

	public static final int SPACE = 124;

	public static final int IRIS = 172;

	public static final int LENS = 216;

	public static final int POWER = 230;

	public static final int BEAM = 290;

	public static final int EARTH = 310;

	public static final int GATE = 317;

	public static final int FLASH = 350;

	/** The incoming front starts closing on the target. */
	public static final int FRONT = 386;

	public static final int HUSH = 498;

	/** The front arrives and the shockwave starts. */
	public static final int IMPACT = HUSH + 12;

	public static final int DURATION = 840;

	/** Ticks the shockwave takes to reach its full radius. */
	public static final int WAVE_TICKS = 130;

	public static final double FRONT_RADIUS = 2600;

	public static final double FRONT_START = FRONT_RADIUS;

	/** How far below the horizontal the front comes in. */
	private static final double FRONT_DIVE = Math.toRadians(22);

	public final Vec3 target;
	public final long seed;
	public final ProximaParams params;

	private final float wobbleA;
	private final float wobbleB;

	public ProximaPlan(Vec3 target, long seed, ProximaParams params) {
		this.target = target;
		this.seed = seed;
		this.params = params;
		// The wobble phases use bits 0-15 and 16-31 of the seed. frontDirection() uses bits 32-47,
		// so the three are independent.
		this.wobbleA = (float) ((seed & 0xFFFF) / 65535.0 * Math.PI * 2.0);
		this.wobbleB = (float) ((seed >>> 16 & 0xFFFF) / 65535.0 * Math.PI * 2.0);
	}

	/**
	 * Horizontal (cylindrical) distance from the target.
	 */
	public double horizontal(double x, double z) {
		return Math.hypot(x - this.target.x, z - this.target.z);
	}

	/**
	 * Boundary scale for a direction: ~+-7% blobs plus low-amplitude detail.
	 */
	public double edge(double x, double z) {
		double ang = Math.atan2(z - this.target.z, x - this.target.x);
		// The scale stays within 1 +/- 0.11, that is 0.89..1.11.
		return 1 + 0.07 * Math.sin(3 * ang + this.wobbleA) + 0.04 * Math.sin(7 * ang + this.wobbleB);
	}

	/**
	 * Paraboloid depth under the axis at horizontal distance r (0 at the edge).
	 */
	public double bowlDepth(double r) {
		double k = r / this.params.bowlRadius();
		// With radius 36 and depth 6, r = 18 gives k = 0.5 and a depth of 4.5.
		return k >= 1 ? 0 : this.params.depth() * (1 - k * k);
	}

	/**
	 * How far from the target the shockwave has reached, in blocks. Nothing moves
	 * before {@link #IMPACT}; it then races out to 1.12x the scorch radius, fast at
	 * first and slowing as it nears its reach.
	 */
	public double waveRadius(double t) {
		if (t < IMPACT) {
			return 0;
		}
		double reach = this.params.scorchRadius() * 1.12;
		double k = Math.min(1.0, (t - IMPACT) / WAVE_TICKS);
		// Ease-out: at k = 0.5 the wave covers 75% of its reach. With scorch 220 the reach is
		// 246.4, which is hit at tick 640.
		return reach * (1 - (1 - k) * (1 - k));
	}

	/**
	 * The shockwave's farthest reach.
	 */
	public double waveReach() {
		return this.params.scorchRadius() * 1.12;
	}

	/**
	 * The incoming front's direction: a seeded bearing around the vertical, dived
	 * 22° below the horizontal.
	 */
	public Vec3 frontDirection() {
		double ang = (this.seed >>> 32 & 0xFFFF) / 65535.0 * Math.PI * 2;
		return new Vec3(Math.cos(ang) * Math.cos(FRONT_DIVE), -Math.sin(FRONT_DIVE), Math.sin(ang) * Math.cos(FRONT_DIVE));
	}

	/**
	 * How far the front still is from its arrival point: {@link #FRONT_RADIUS} until
	 * {@link #FRONT}, closing to 0 at {@link #IMPACT}.
	 */
	public double frontDistance(double t) {
		double k = Mth.clamp((t - FRONT) / (IMPACT - FRONT), 0, 1);
		// At k = 0.5 the distance is 2600 * 0.5 * 1.2 = 1560. It reaches 0 exactly at IMPACT.
		return FRONT_RADIUS * (1 - k) * (1 + 0.4 * k);
	}

	/**
	 * The front's sphere centre at tick {@code t}.
	 */
	public Vec3 frontCentre(double t) {
		// The centre is set back FRONT_RADIUS beyond the distance. The sphere's near surface
		// therefore sits frontDistance from the target and touches it at IMPACT.
		return this.target.subtract(this.frontDirection().scale(FRONT_RADIUS + this.frontDistance(t)));
	}

	/**
	 * Deterministic per-position noise in [0, 1): identical on every client, no
	 * server state.
	 */
	public float noise(int x, int y, int z) {
		long h = Mth.getSeed(x, y, z) ^ this.seed;
		h ^= h >>> 33;
		h *= 0xFF51AFD7ED558CCDL;
		h ^= h >>> 33;
		// Takes the top 24 bits divided by 2^24, which always falls in [0, 1).
		return (h >>> 40) / 16777216.0F;
	}
}
