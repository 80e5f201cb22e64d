/*
 * Declares Luna's [luna] config section and turns its values into one Tuning snapshot. define()
 * must run on the builder first: it fills the static value handles, and until then tuning() hands
 * back Tuning.DEFAULTS. Once it has run, tuning() reads every value through HalleyConfig.read with
 * DEFAULTS as the fallback. It converts the cooldown from seconds to ticks and the doubles to
 * floats, and takes reach from HalleyConfig.tuning().
 */
package dev.ss05.halley;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Luna's config section, {@code [luna]}: the switch, the cooldown and how big the moonfall is at
 * power 1. Every reader falls back to the defaults the config ships with.
 */
public final class MoonConfig {
	private MoonConfig() {
	}

	/**
	 * Pushes and pops {@code [luna]}. It fills every static value below, so it must run before
	 * tuning() can return live settings.
	 */
	static void define(ModConfigSpec.Builder b) {
		// The comment is attached to the section itself, and every value defined up to the pop
		// lands inside [luna].
		b.comment(
			"SA-02 Luna: a moon of cheese falls at your crosshair, digs its crater and stays there."
		).push("luna");
		enabled = b.comment("Allow Luna at all. If false the remote refuses it.").define("enabled", true);
		// The range 1..3600 seconds becomes 20..72000 ticks once tuning() multiplies by 20.
		cooldownSeconds = b
			.comment("Seconds before Luna can be fired again. Creative mode always uses 1 second, like the other skills.")
			.defineInRange("cooldown_seconds", 60, 1, 3600);
		// These sizes are at power 1 only; MoonParams.of multiplies them by the remote's power.
		craterRadius = b
			.comment("Radius of the crater round the landing at power 1, in blocks.")
			.defineInRange("crater_radius", 24.0, 2.0, 200.0);
		moonRadius = b
			.comment("Radius of the moon at power 1, in blocks.")
			.defineInRange("moon_radius", 12.0, 2.0, 100.0);
		core = b
			.comment("Put one molten cheese block at the moon's heart.")
			.define("core", true);
		blastRadius = b
			.comment("How far the landing hurts creatures at power 1, in blocks.")
			.defineInRange("blast_radius", 96.0, 4.0, 1000.0);
		// Without the pop, any section defined later on the same builder would nest under luna.
		b.pop();
	}

	/**
	 * Everything Luna reads from its config, in one record. Sizes are at power 1.
	 *
	 * @param cooldownTicks cast cooldown in ticks
	 * @param core          the moon gets a molten core block
	 * @param reach         how far a strike can be aimed, in blocks (Halley's setting, shared)
	 */
	public record Tuning(
		boolean enabled,
		int cooldownTicks,
		float craterRadius,
		float moonRadius,
		boolean core,
		float blastRadius,
		double reach
	) {
		/**
		 * These must match the defaults given in define() and Halley's reach. The cooldown is in
		 * ticks: 60 s * 20.
		 */
		public static final Tuning DEFAULTS = new Tuning(true, 1200, 24f, 12f, true, 96f, 256.0);
	}

	/**
	 * The live tuning, or the defaults while the config isn't loaded.
	 */
	public static Tuning tuning() {
		// A null enabled means define() has not run yet.
		if (enabled == null) {
			return Tuning.DEFAULTS;
		}
		// The default 60 seconds becomes 60 * 20 = 1200 ticks, the same value DEFAULTS holds, so a
		// failed read and a fresh config agree.
		return HalleyConfig.read(() -> new Tuning(
			enabled.get(),
			cooldownSeconds.get() * 20,
			craterRadius.get().floatValue(),
			moonRadius.get().floatValue(),
			core.get(),
			blastRadius.get().floatValue(),
			HalleyConfig.tuning().reach()
		), Tuning.DEFAULTS);
	}

	/**
	 * All of these stay null until define() runs.
	 */
	private static ModConfigSpec.BooleanValue enabled;
	private static ModConfigSpec.IntValue cooldownSeconds;
	private static ModConfigSpec.DoubleValue craterRadius;
	private static ModConfigSpec.DoubleValue moonRadius;
	private static ModConfigSpec.BooleanValue core;
	private static ModConfigSpec.DoubleValue blastRadius;
}
