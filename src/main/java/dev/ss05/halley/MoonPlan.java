/*
 * Computes every position of one moonfall from its MoonParams and its target. The constructor
 * fixes the rest centre, the contact centre and the fall vector once. centre(t) moves the moon
 * along them, craterFloor gives the bowl's top block for each column, and hash gives a seeded
 * value for each block. All fields are final, so a plan never changes after construction.
 */
package dev.ss05.halley;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * One moonfall in plan ticks since release: the moon falls onto the mark, makes contact at
 * {@link #CONTACT}, sinks into its crater and is at rest from {@link #SETTLE}. Every shape is a
 * deterministic pure function of the tick and the plan. In epic mode the strike's clock reaches
 * the contact later ({@link #contactClock}); {@link #warp} maps that clock onto the plan's ticks.
 */
public final class MoonPlan {
	/** The plan tick the moon touches the ground. */
	public static final int CONTACT = 420;

	/** The strike clock of the contact in epic mode: the fall is drawn out by 80 ticks. */
	public static final int EPIC_CONTACT = 500;

	/** The plan tick the moon comes to rest in its crater. */
	public static final int SETTLE = CONTACT + 40;

	/** The plan's length, as MoonSkill.duration() gives it. */
	public static final int DURATION = 670;

	/** How far back and how high the moon starts its fall, in blocks. */
	private static final double FALL_RUN = 1000;
	private static final double FALL_HEIGHT = 1600;

	/** The crater's depth in the middle, as a share of its radius. */
	private static final double CRATER_DEPTH = 0.3;

	/**
	 * The mark; craterFloor and horizontal measure from here, while the moon itself comes to rest
	 * shifted by offX/offZ.
	 */
	public final Vec3 target;
	/**
	 * Mixed into every hash() value, so two strikes at the same place give different values.
	 */
	public final long seed;
	public final MoonParams params;

	/** The moon's centre once it has come to rest. */
	public final Vec3 restCentre;
	/** The block at the moon's heart. */
	public final BlockPos core;

	/** The centre at contact, the moon's bottom on the ground. */
	private final Vec3 contactCentre;
	/**
	 * The offset from contactCentre to the moon's starting point: 1000 blocks back along the way
	 * it comes in, and 1600 blocks up.
	 */
	private final Vec3 fall;

	public MoonPlan(Vec3 origin, Vec3 target, long seed, MoonParams params) {
		this.target = target;
		this.seed = seed;
		this.params = params;
		double r = params.moonRadius();
		// The crater's depth at its middle; a crater radius of 24 gives 7.2 blocks.
		double depth = params.craterRadius() * CRATER_DEPTH;
		// At rest the moon's bottom sits a quarter of its radius below the crater's deepest point.
		// With groundY 64, crater 24 and moon 12, the centre is at 64 - 7.2 + 9 = 65.8.
		this.restCentre = new Vec3(target.x + params.offX(), params.groundY() - depth + r * 0.75, target.z + params.offZ());
		this.core = BlockPos.containing(restCentre);
		// At contact the moon's bottom just touches groundY directly above the rest position, so
		// the sink after contact is purely vertical.
		this.contactCentre = new Vec3(restCentre.x, params.groundY() + r, restCentre.z);
		double off = Math.hypot(params.offX(), params.offZ());
		// The start lies on the side opposite the offset; with no offset, back is zero and the
		// moon falls straight down from 1600 above.
		Vec3 back = off < 1e-6 ? Vec3.ZERO : new Vec3(-params.offX() / off, 0, -params.offZ() / off);
		this.fall = back.scale(FALL_RUN).add(0, FALL_HEIGHT, 0);
	}

	/** The strike clock at which the moon makes contact at speed 1. */
	public static int contactClock(boolean epic) {
		return epic ? EPIC_CONTACT : CONTACT;
	}

	/**
	 * Maps the strike's clock to plan ticks: unchanged, except that an epic fall runs the ticks
	 * before the contact slower, so the contact comes at {@link #EPIC_CONTACT} on the clock.
	 */
	public double warp(double clock) {
		if (!params.epic()) {
			return clock;
		}
		// Before the epic contact the clock is scaled by 420/500, so clock 250 maps to tick 210.
		// From clock 500 it is shifted back by 80 ticks, so 500 maps to 420 and 600 to 520, and
		// the ticks after the contact run at the plan's own pace.
		return clock < EPIC_CONTACT ? clock * CONTACT / EPIC_CONTACT : clock - (EPIC_CONTACT - CONTACT);
	}

	/** How far the landing hurts creatures. */
	public double blastRadius() {
		return params.blastRadius();
	}

	/**
	 * The moon's centre at plan time t: falling faster and faster until the contact, then sinking
	 * into the crater until it rests.
	 */
	public Vec3 centre(double t) {
		if (t < CONTACT) {
			// Negative times are held at the start. The share of the fall still to go is 1 - k²,
			// so at t = 210 (k = 0.5) three quarters of it is left, and the speed keeps growing
			// until the contact.
			double k = Math.max(0, t) / CONTACT;
			return contactCentre.add(fall.scale(1 - k * k));
		}
		if (t < SETTLE) {
			double k = (t - CONTACT) / (SETTLE - CONTACT);
			// This is an ease-out: the sink is fast at contact and slows to rest, and halfway, at
			// t = 440, it is 75% of the way down.
			return contactCentre.lerp(restCentre, 1 - (1 - k) * (1 - k));
		}
		return restCentre;
	}

	/** Horizontal distance from the target. */
	public double horizontal(double x, double z) {
		return Math.hypot(x - target.x, z - target.z);
	}

	/**
	 * The crater's floor in column (x, z): the top block left standing, or Integer.MIN_VALUE outside
	 * it. A bowl, deepest under the mark.
	 */
	public int craterFloor(int x, int z) {
		// Distance is taken from the column's centre, so the bowl lies evenly around the mark.
		double k = horizontal(x + 0.5, z + 0.5) / params.craterRadius();
		if (k >= 1) {
			return Integer.MIN_VALUE;
		}
		// groundY is the first air, so the ground's own top block is one below it.
		return params.groundY() - 1 - (int) Math.round(params.craterRadius() * CRATER_DEPTH * (1 - k * k));
	}

	/** Deterministic per-block value in [0, 1), the same on every client. */
	public double hash(int x, int y, int z) {
		// Mth.getSeed mixes the three coordinates, the plan seed is folded in, and the
		// shift-multiply-shift steps spread the bits.
		long h = Mth.getSeed(x, y, z) ^ seed;
		h ^= h >>> 33;
		h *= 0xFF51AFD7ED558CCDL;
		h ^= h >>> 33;
		// The top 24 bits of the result, divided by 2^24, give a value in [0, 1).
		return (h >>> 40) / 16777216.0;
	}
}
