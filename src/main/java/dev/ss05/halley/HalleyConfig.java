/*
 * Builds one ModConfigSpec in a static block with sections for Halley, Luna, Proxima, the cast
 * limits and No Cooldown, and keeps its value handles private. Callers get the values through
 * tuning(), limits(), noCooldown() and noCooldownSurvival(), each of which goes through read().
 * read() returns a fixed fallback while the spec isn't loaded or a value throws
 * IllegalStateException. The fallbacks are hand-written records and literals that must stay equal
 * to the define defaults.
 */
package dev.ss05.halley;

import java.util.function.Supplier;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The addon's one config file: {@code [halley]}, then Luna's and Proxima's sections, then
 * {@code [limits]} on every remote cast and {@code [no_cooldown]}, the No Cooldown policy. Every
 * reader falls back to the defaults the config ships with, so a missing or unloaded config never
 * breaks a cast.
 */
public final class HalleyConfig {
	/**
	 * SPEC is assigned last in the static block, after every section has been pushed and popped on
	 * the same builder.
	 */
	public static final ModConfigSpec SPEC;

	private static final ModConfigSpec.BooleanValue enabled;
	private static final ModConfigSpec.IntValue cooldownSeconds;
	private static final ModConfigSpec.DoubleValue craterRadius;
	private static final ModConfigSpec.DoubleValue blastReach;
	private static final ModConfigSpec.DoubleValue trenchLength;
	private static final ModConfigSpec.DoubleValue trenchWidth;
	private static final ModConfigSpec.DoubleValue reach;
	private static final ModConfigSpec.DoubleValue power;
	private static final ModConfigSpec.DoubleValue damage;
	private static final ModConfigSpec.DoubleValue speed;
	private static final ModConfigSpec.BooleanValue noCooldownAllowed;
	private static final ModConfigSpec.BooleanValue survival;

	static {
		// Sections nest by push and pop, so each push here needs its pop before the next top-level
		// section starts.
		ModConfigSpec.Builder b = new ModConfigSpec.Builder();
		b.comment(
			"SA-01 Halley: a comet grazes in at your crosshair, ploughs a trench and ends in a crater."
		).push("halley");
		enabled = b.comment("Allow Halley at all. If false the remote refuses it.").define("enabled", true);
		cooldownSeconds = b
			.comment("Seconds before Halley can be fired again. Creative mode always uses 1 second, like the other skills.")
			.defineInRange("cooldown_seconds", 60, 1, 3600);
		craterRadius = b
			.comment("Radius of the crater at power 1, in blocks. Everything inside it is erased.")
			.defineInRange("crater_radius", 20.0, 2.0, 200.0);
		blastReach = b
			.comment("How far the blast hurts creatures, as a multiple of the crater radius.")
			.defineInRange("blast_reach", 4.0, 1.0, 16.0);
		trenchLength = b
			.comment("Length of the trench the comet ploughs before the crater at power 1, in blocks.")
			.defineInRange("trench_length", 90.0, 0.0, 1000.0);
		trenchWidth = b
			.comment("Width of that trench at power 1, in blocks.")
			.defineInRange("trench_width", 12.0, 1.0, 200.0);
		reach = b
			.comment("How far away the remote can aim a strike, in blocks (every skill of this addon).")
			.defineInRange("reach", 256.0, 16.0, 2048.0);
		b.pop();

		// Both push and pop their own sections, so they are called at the top level.
		MoonConfig.define(b);
		ProximaConfig.define(b);

		b.comment("Caps on every cast from the Stellar Remote, this addon's and the others'.").push("limits");
		// Power's cap is a multiple of each skill's initial power, while damage and speed are
		// absolute values.
		power = b
			.comment("Most power, as a multiple of each skill's initial power. 0 = no cap.")
			.defineInRange("power", 0.0, 0.0, 1000.0);
		damage = b
			.comment("Most damage. 0 = no cap.")
			.defineInRange("damage", 0.0, 0.0, 1.0E9);
		speed = b
			.comment("Most speed. Always capped.")
			.defineInRange("speed", 10.0, 0.05, 100.0);
		b.pop();

		b.comment("No Cooldown: a player's own switch that drops the remote's cooldowns.").push("no_cooldown");
		noCooldownAllowed = b
			.comment("Let players switch No Cooldown on at all.")
			.define("allowed", true);
		survival = b
			.comment("Let it work in survival and adventure too, not only in creative.")
			.define("survival", false);
		b.pop();
		SPEC = b.build();
	}

	private HalleyConfig() {
	}

	/**
	 * Everything Halley reads from its config, in one record. Sizes are at power 1.
	 *
	 * @param cooldownTicks cast cooldown in ticks
	 * @param blastReach    blast radius as a multiple of the crater radius
	 * @param reach         how far a strike can be aimed, in blocks
	 */
	public record Tuning(
		boolean enabled,
		int cooldownTicks,
		float craterRadius,
		float blastReach,
		float trenchLength,
		float trenchWidth,
		double reach
	) {
		/**
		 * These must match the defaults given above. The cooldown is already in ticks: 60 s * 20.
		 */
		public static final Tuning DEFAULTS = new Tuning(true, 1200, 20f, 4f, 90f, 12f, 256.0);
	}

	/**
	 * The caps on a cast. A power or damage of 0 or less means no cap; speed is always capped.
	 */
	public record Limits(float power, float damage, float speed) {
		public static final Limits DEFAULTS = new Limits(0f, 0f, 10f);
	}

	/**
	 * The live Halley tuning, or the defaults while the config isn't loaded.
	 */
	public static Tuning tuning() {
		// The whole record is built inside one read(), so if any value throws, the full defaults
		// come back rather than a mix. A configured 90 seconds, for example, gives cooldownTicks
		// 1800.
		return read(() -> new Tuning(
			enabled.get(),
			cooldownSeconds.get() * 20,
			craterRadius.get().floatValue(),
			blastReach.get().floatValue(),
			trenchLength.get().floatValue(),
			trenchWidth.get().floatValue(),
			reach.get()
		), Tuning.DEFAULTS);
	}

	/**
	 * The live caps, or the defaults while the config isn't loaded.
	 */
	public static Limits limits() {
		// Limits read together, with 0 meaning no cap for power and damage.
		return read(() -> new Limits(power.get().floatValue(), damage.get().floatValue(), speed.get().floatValue()),
			Limits.DEFAULTS);
	}

	/**
	 * Whether players may switch No Cooldown on at all.
	 */
	public static boolean noCooldown() {
		// The fallbacks true and false match the defaults of allowed and survival.
		return read(noCooldownAllowed::get, true);
	}

	/**
	 * Whether No Cooldown also works in survival and adventure.
	 */
	public static boolean noCooldownSurvival() {
		return read(survival::get, false);
	}

	/**
	 * The live value, or the fallback while the config isn't loaded (a value read too early throws
	 * IllegalStateException).
	 */
	static <T> T read(Supplier<T> live, T fallback) {
		// The isLoaded check covers a config that hasn't loaded yet, and the catch covers a value
		// read before it is ready; both give the same fallback.
		if (!SPEC.isLoaded()) {
			return fallback;
		}
		try {
			return live.get();
		} catch (IllegalStateException not_loaded_yet) {
			return fallback;
		}
	}
}
