package dev.ss05.halley;

import java.util.Locale;

import net.minecraft.util.Mth;

/**
 * What one firing burns, fixed at cast time: the remote's power scales the crater radii and
 * the bowl's depth from the config's values at power 1. {@code radiationTicks} is how long the
 * bowl stays dangerous, or {@link #PERMANENT}.
 */
public record ProximaParams(
	int bowlRadius,
	int charRadius,
	int scorchRadius,
	int depth,
	int power100,
	int radiationTicks,
	int tier
) {
	/**
	 * These equal the config's power-1 defaults for bowl_radius, char_radius, scorch_radius and
	 * bowl_depth.
	 */
	public static final int BOWL = 36;
	public static final int CHAR = 100;
	public static final int SCORCH = 220;
	public static final int DEPTH = 6;

	/**
	 * MAGIC and VERSION head every encode() array, and decode() rejects any other values. Raise
	 * VERSION whenever the array layout changes.
	 */
	private static final int MAGIC = 0x50524F58; // "PROX"
	private static final int VERSION = 3;

	/**
	 * {@code radiationTicks} for a bowl that stays dangerous for good.
	 */
	public static final int PERMANENT = -1;

	/**
	 * The tier of a player's own firing.
	 */
	public static final int CAST = 0;

	/**
	 * The tiers a random flare may be, ascending.
	 */
	public static final int MINOR = 1;
	public static final int MAJOR = 2;
	public static final int CATACLYSM = 3;

	/**
	 * Build a cast's params from the live config and the remote's power: radii scale linearly
	 * with power, the depth and the radiation time with its square root.
	 */
	public static ProximaParams of(float power) {
		var t = ProximaConfig.tuning();
		// The clamp keeps scaling within 0.1..10. The Math.max floors below (4, 8, 12, 1) match
		// the config minimums.
		float p = Mth.clamp(power, 0.1f, 10f);
		int radiation;
		if (t.permanentRadiation()) {
			radiation = PERMANENT;
		} else {
			double perMinute = 20.0 * 60.0;
			// Ticks = minutes * 1200 * max(0.5, sqrt(p)). For example, 10 min at power 4 gives
			// 24000 ticks. Below power 0.25 the factor stays at 0.5.
			radiation = (int) Math.round(t.radiationMinutes() * perMinute * Math.max(0.5, Math.sqrt(p)));
		}
		return new ProximaParams(
			Math.max(4, Math.round(t.bowlRadius() * p)),
			Math.max(8, Math.round(t.charRadius() * p)),
			Math.max(12, Math.round(t.scorchRadius() * p)),
			Math.max(1, Math.round(t.bowlDepth() * (float) Math.sqrt(p))),
			Math.round(p * 100f),
			radiation,
			CAST
		);
	}

	/**
	 * The params for a random flare: a cast's params at that power, with the flare's tier.
	 */
	public static ProximaParams flare(float power, int tier) {
		// The radii, depth and radiation come from the cast formula; only the tier differs.
		ProximaParams cast = of(power);
		return new ProximaParams(cast.bowlRadius, cast.charRadius, cast.scorchRadius, cast.depth, cast.power100, cast.radiationTicks, tier);
	}

	public float power() {
		return power100 / 100f;
	}

	/**
	 * A random flare rather than a player's cast.
	 */
	public boolean natural() {
		return tier != CAST;
	}

	/**
	 * Whether a coronal mass ejection follows the flare: a cast or a cataclysm.
	 */
	public boolean cme() {
		return tier == CAST || tier == CATACLYSM;
	}

	/**
	 * Whether the strike burns anything; a minor flare only lights the sky.
	 */
	public boolean burns() {
		return tier != MINOR;
	}

	/**
	 * The tick the sequence starts at: flares skip the prelude.
	 */
	public int startTick() {
		return natural() ? ProximaPlan.FLASH : 0;
	}

	/**
	 * The flare class label (C, M or X with its multiple) for a power.
	 */
	public static String flareClass(float power) {
		// flux = 10^-4.3 * power^1.7. Power 1 gives about 5.0e-5, which is "M5.0". Power 10 gives
		// about 2.5e-3, which is "X25.1".
		double flux = Math.pow(10.0, -4.3 + 1.7 * Math.log10(Math.max(0.01f, power)));
		if (flux >= 1e-4) {
			return String.format(Locale.ROOT, "X%.1f", flux / 1e-4);
		}
		if (flux >= 1e-5) {
			return String.format(Locale.ROOT, "M%.1f", flux / 1e-5);
		}
		return String.format(Locale.ROOT, "C%.1f", flux / 1e-6);
	}

	public int[] encode() {
		return new int[]{MAGIC, VERSION, bowlRadius, charRadius, scorchRadius, depth, power100, radiationTicks, tier};
	}

	public static ProximaParams decode(int[] data) {
		if (data == null || data.length < 9 || data[0] != MAGIC || data[1] != VERSION) {
			// Data that is missing, short or foreign is replaced by a power-1 cast built from the
			// live config.
			return of(1f);
		}
		// The tier is clamped to CAST..CATACLYSM, so the tier checks above always see a known
		// value.
		return new ProximaParams(data[2], data[3], data[4], data[5], data[6], data[7], Mth.clamp(data[8], CAST, CATACLYSM));
	}
}
