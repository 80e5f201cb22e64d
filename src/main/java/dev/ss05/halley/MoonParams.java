/*
 * Holds the fixed sizes and placement of one moonfall and packs them into an int array and back.
 * of() builds the params at cast time from the Luna tuning and the remote's power, and withEpic()
 * copies them with only the epic flag changed. encode() writes eleven ints headed by MAGIC and
 * VERSION, with each float stored as its raw bits. decode() reads those ints back, or falls back
 * to a default power-1 moonfall when the header or the length does not match.
 */
package dev.ss05.halley;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * What one moonfall builds, fixed at cast time: the remote's power scales the crater, the moon and
 * the blast from the config's values at power 1. {@code groundY} is the first air above the ground
 * at the mark; {@code offX}/{@code offZ} is how far from the mark the moon comes to rest, along the
 * way it came in; {@code epic} runs the longer, epic moonfall.
 */
public record MoonParams(
	float craterRadius,
	float moonRadius,
	boolean core,
	float blastRadius,
	int groundY,
	float offX,
	float offZ,
	int power100,
	boolean epic
) {
	/**
	 * MAGIC and VERSION head every encode() array, and decode() rejects any other values. Raise
	 * VERSION whenever the array layout changes.
	 */
	private static final int MAGIC = 0x4C554E41; // "LUNA"
	private static final int VERSION = 1;

	/** How far off the mark the moon rests, as a share of its radius. */
	private static final float OFFSET = 0.6f;

	/**
	 * A cast's params from the config's tuning and the remote's power. {@code heading} is the way
	 * the moon comes in (its height is ignored); a zero heading drops it straight onto the mark.
	 */
	public static MoonParams of(MoonConfig.Tuning t, int groundY, Vec3 heading, float power) {
		// Power is held within 0.1..10 before any scaling, so a power of 0 still gives a
		// tenth-sized moonfall; at power 2 the defaults give moon 24, crater 48 and blast 192.
		float p = Mth.clamp(power, 0.1f, 10f);
		// These floors keep tiny powers from making a shapeless moon: the default moon radius 12
		// at power 0.1 gives 1.2, which is raised to 2, and the crater's 2.4 is raised to 3.
		float moon = Math.max(2f, t.moonRadius() * p);
		float crater = Math.max(3f, t.craterRadius() * p);
		// Only the heading's horizontal length counts, so a heading straight down or a zero
		// heading gives no offset at all.
		double flat = Math.hypot(heading.x, heading.z);
		// The offset is the unit horizontal heading times 0.6 of the moon's radius; a heading of
		// (1, 0, 0) with a moon of 12 gives offX 7.2 and offZ 0.
		float offX = flat < 1e-6 ? 0f : (float) (heading.x / flat * moon * OFFSET);
		float offZ = flat < 1e-6 ? 0f : (float) (heading.z / flat * moon * OFFSET);
		// The blast is never smaller than the crater. Power is stored as a rounded percentage, so
		// 1.234 becomes 123, and epic starts false until withEpic sets it.
		return new MoonParams(crater, moon, t.core(), Math.max(crater, t.blastRadius() * p), groundY, offX, offZ,
			Math.round(p * 100f), false);
	}

	/** The same moonfall, epic or not. */
	public MoonParams withEpic(boolean epic) {
		return new MoonParams(craterRadius, moonRadius, core, blastRadius, groundY, offX, offZ, power100, epic);
	}

	/**
	 * The order is MAGIC, VERSION, crater, moon, core, blast, groundY, offX, offZ, power100, epic,
	 * and decode() reads the same indices, so the two methods must change together.
	 */
	public int[] encode() {
		return new int[]{MAGIC, VERSION, Float.floatToIntBits(craterRadius), Float.floatToIntBits(moonRadius),
			core ? 1 : 0, Float.floatToIntBits(blastRadius), groundY, Float.floatToIntBits(offX),
			Float.floatToIntBits(offZ), power100, epic ? 1 : 0};
	}

	public static MoonParams decode(int[] data) {
		if (data == null || data.length < 11 || data[0] != MAGIC || data[1] != VERSION) {
			// Missing, short or foreign data becomes a plain power-1 moonfall from the live config.
			return of(MoonConfig.tuning(), 64, Vec3.ZERO, 1f);
		}
		// Any ints past the eleventh are ignored.
		return new MoonParams(Float.intBitsToFloat(data[2]), Float.intBitsToFloat(data[3]), data[4] != 0,
			Float.intBitsToFloat(data[5]), data[6], Float.intBitsToFloat(data[7]), Float.intBitsToFloat(data[8]),
			data[9], data[10] != 0);
	}
}
