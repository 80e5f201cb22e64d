/*
 * Fixes a Halley strike's sizes at cast time: of() scales the config's power-1 values by a clamped
 * power, and encode() and decode() carry them as an int array of a header followed by the float
 * bits and groundY. decode() turns anything without the right header or length into a power-1 cast
 * from the live config at ground 64, so a reader always gets usable params.
 */
package dev.ss05.halley;

import net.minecraft.util.Mth;

/**
 * What one Halley strike carves, fixed at cast time: the remote's power scales the crater, the
 * trench and the blast from the config's values at power 1. {@code groundY} is the height of the
 * first air above the ground at the mark, so every reader shapes the same crater without its
 * world.
 */
public record HalleyParams(
	float craterRadius,
	float blastReach,
	float trenchLength,
	float trenchWidth,
	float scale,
	int groundY
) {
	/**
	 * MAGIC and VERSION head every encode() array, and decode() rejects any other values. Raise
	 * VERSION whenever the array layout changes.
	 */
	private static final int MAGIC = 0x48414C4C; // "HALL"
	private static final int VERSION = 1;

	/**
	 * A cast's params from the config's tuning and the remote's power: the crater, the trench and
	 * its width scale linearly with power; the blast reach stays a multiple of the crater radius.
	 */
	public static HalleyParams of(HalleyConfig.Tuning t, int groundY, float power) {
		// Power is clamped to 0.1 through 10. With the defaults, power 2 gives a crater of 40, a
		// trench 180 long and 24 wide, and a reach of 4; power 0.05 acts as 0.1, giving a crater
		// of 2 and a width of 1.2.
		float p = Mth.clamp(power, 0.1f, 10f);
		return new HalleyParams(
			Math.max(2f, t.craterRadius() * p),
			Math.max(1f, t.blastReach()),
			Math.max(0f, t.trenchLength() * p),
			Math.max(1f, t.trenchWidth() * p),
			p,
			groundY
		);
	}

	/**
	 * Eight ints: MAGIC, VERSION, five float bit patterns in field order, then groundY. decode()
	 * reads the same indices.
	 */
	public int[] encode() {
		return new int[]{MAGIC, VERSION, Float.floatToIntBits(craterRadius), Float.floatToIntBits(blastReach),
			Float.floatToIntBits(trenchLength), Float.floatToIntBits(trenchWidth), Float.floatToIntBits(scale), groundY};
	}

	public static HalleyParams decode(int[] data) {
		// Arrays longer than eight ints are accepted and the extra ints are ignored.
		if (data == null || data.length < 8 || data[0] != MAGIC || data[1] != VERSION) {
			// Missing, short or foreign data becomes a power-1 cast from the live config at sea level.
			return of(HalleyConfig.tuning(), 64, 1f);
		}
		return new HalleyParams(Float.intBitsToFloat(data[2]), Float.intBitsToFloat(data[3]),
			Float.intBitsToFloat(data[4]), Float.intBitsToFloat(data[5]), Float.intBitsToFloat(data[6]), data[7]);
	}
}
