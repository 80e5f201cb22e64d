package dev.ss05.halley;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Proxima's config sections: {@code [proxima]} holds the switch and the cooldown,
 * {@code [proxima_size]} how big a strike is at power 1, {@code [proxima_world]} how it behaves
 * and {@code [proxima_flares]} the random flares. Every reader falls back to the defaults the
 * config ships with, so a missing or unloaded config never breaks Proxima.
 */
public final class ProximaConfig {
	/**
	 * The random-flare tiers, in escalating order.
	 */
	public enum FlareTier {
		/**
		 * Only the sky lights up.
		 */
		MINOR,
		/**
		 * Its light burns creatures under the open sky and the plants round it.
		 */
		MAJOR,
		/**
		 * The full strike: bowl, crater, the works.
		 */
		CATACLYSM
	}

	private ProximaConfig() {
	}

	/**
	 * Pushes four sections, each closed by its own pop(). It fills every static value below, so it
	 * must run before tuning() can return live settings.
	 */
	static void define(ModConfigSpec.Builder b) {
		b.comment(
			"SA-04 Proxima: a red dwarf in its Dyson sphere fires a solar flare, then a coronal mass ejection, at your",
			"crosshair: a wide, shallow scorch with a glassy bowl in the middle."
		).push("proxima");
		enabled = b.comment("Allow Proxima at all. If false the remote refuses it.").define("enabled", true);
		// Stored in seconds and turned into ticks by tuning(). The range 1..3600 becomes 20..72000
		// ticks.
		cooldownSeconds = b
			.comment("Seconds before Proxima can be fired again. Creative mode always uses 1 second, like the other skills.")
			.defineInRange("cooldown_seconds", 60, 1, 3600);
		b.pop();

		b.comment(
			"How big it is at power 1 (the remote's power slider scales every radius, and the bowl's depth by its square",
			"root). Only loaded land is changed; the rest as it loads."
		).push("proxima_size");
		bowlRadius = b
			.comment("Radius of the glassy bowl at ground zero, in blocks. Everything inside it is erased.")
			.defineInRange("bowl_radius", ProximaParams.BOWL, 4, 400);
		// Each radius is range-checked on its own. The defaults give bowl 36 < char 100 < scorch
		// 220.
		charRadius = b
			.comment("Out to here trunks char and the ground turns to blackstone and basalt; creatures are badly hurt and set alight.")
			.defineInRange("char_radius", ProximaParams.CHAR, 8, 1000);
		scorchRadius = b
			.comment(
				"Out to here leaves, grass, flowers, snow and crops burn away and the topsoil scorches; creatures",
				"are hurt and staggered."
			)
			.defineInRange("scorch_radius", ProximaParams.SCORCH, 12, 2000);
		// ProximaParams scales this by the square root of power, not linearly like the radii.
		bowlDepth = b
			.comment("How deep the bowl is in its middle, in blocks.")
			.defineInRange("bowl_depth", ProximaParams.DEPTH, 1, 48);
		b.pop();

		b.comment("What Proxima does to the world and to creatures.").push("proxima_world");
		carveTerrain = b
			.comment(
				"Change the land (the bowl, the scorch, the ash). If false Proxima is purely visual and only",
				"hurts creatures."
			)
			.define("carve_terrain", true);
		solarResidue = b
			.comment("Leave Solar Residue here and there in the bowl's glassy floor.")
			.define("solar_residue", true);
		shelterBlocks = b
			.comment("Solid blocks over a creature's head that shelter it from the flash and the blast (glass doesn't count).")
			.defineInRange("shelter_blocks", 3, 1, 32);
		playerKnockback = b
			.comment(
				"The most the blast pushes a player (survival and adventure only; never the caster), in blocks",
				"per tick. 0 = never."
			)
			.defineInRange("player_knockback", 0.6, 0.0, 4.0);
		mobKnockback = b
			.comment("How hard the blast throws mobs and items, as a multiple of the usual. 0 = never.")
			.defineInRange("mob_knockback", 1.0, 0.0, 4.0);
		// The upper bound 24 * 60 = 1440 minutes is one day at power 1.
		radiationMinutes = b
			.comment(
				"How long the bowl stays dangerous at power 1, in minutes (longer at higher power); it fades",
				"out over that time. 0 = no radiation."
			)
			.defineInRange("radiation_minutes", 10, 0, 24 * 60);
		permanentRadiation = b
			.comment(
				"Keep the bowl dangerous for good (it never fades; kept across restarts). Only players who",
				"saw the strike see its shimmer."
			)
			.define("permanent_radiation", false);
		radiationDamage = b
			.comment("Damage per second in the middle of a fresh bowl (less toward its edge and as it fades).")
			.defineInRange("radiation_damage", 3.0, 0.0, 100.0);
		b.pop();

		b.comment(
			"Random solar flares: now and then, with nobody casting it, Proxima flares near a player in the overworld.",
			"Each is announced in chat first (a space weather alert), so players can take cover. Three tiers: minor (only",
			"the sky lights up), major (its light burns creatures under the open sky and the plants round it) and",
			"cataclysm (the whole strike, crater and all: only if max_tier allows it)."
		).push("proxima_flares");
		randomFlares = b.comment("Let random flares happen at all (off by default).").define("random_flares", false);
		// 7 * 24 * 60 = 10080 minutes, one week. The same bound applies to min_minutes_between.
		averageMinutes = b
			.comment("On average one flare every this many minutes (while players are in the overworld).")
			.defineInRange("average_minutes", 120, 5, 7 * 24 * 60);
		minMinutes = b
			.comment("Never two flares less than this many minutes apart.")
			.defineInRange("min_minutes_between", 30, 1, 7 * 24 * 60);
		maxTier = b
			.comment("The worst a random flare may be: MINOR, MAJOR or CATACLYSM. Most are minor, some major, few cataclysms.")
			.defineEnum("max_tier", FlareTier.MAJOR);
		// 10 * 60 = 600 seconds at most.
		warningSeconds = b
			.comment("Seconds between the alert in chat and the flare.")
			.defineInRange("warning_seconds", 60, 5, 10 * 60);
		flaresBurnPlants = b
			.comment(
				"A major flare burns the plants away round where it falls (leaves, grass, flowers, crops). Off: it",
				"only burns creatures. carve_terrain = false turns this off too."
			)
			.define("major_burns_plants", true);
		b.pop();
	}

	/**
	 * Everything Proxima reads from its config, in one record.
	 *
	 * @param cooldownTicks      cast cooldown in ticks
	 * @param radiationMinutes   radiation lifetime at power 1, in minutes (0 = none)
	 * @param permanentRadiation the bowl stays dangerous for good
	 * @param shelterBlocks      solid blocks over a creature's head that shelter it from the flash
	 * @param playerKnockback    blast blocks/tick pushed on a player (0 = never)
	 * @param mobKnockback       blast knockback multiple for mobs and items (0 = never)
	 * @param randomFlares       flares may happen with nobody casting
	 * @param averageMinutes     mean minutes between flares
	 * @param minMinutes         the closest two flares may come, in minutes
	 * @param maxTier            the worst flare allowed
	 * @param warningSeconds     seconds from the chat alert to the flare
	 * @param flaresBurnPlants   a major flare burns plants
	 */
	public record Tuning(
		boolean enabled,
		int cooldownTicks,
		int bowlRadius,
		int charRadius,
		int scorchRadius,
		int bowlDepth,
		boolean carveTerrain,
		boolean solarResidue,
		int shelterBlocks,
		double playerKnockback,
		double mobKnockback,
		int radiationMinutes,
		boolean permanentRadiation,
		double radiationDamage,
		boolean randomFlares,
		int averageMinutes,
		int minMinutes,
		FlareTier maxTier,
		int warningSeconds,
		boolean flaresBurnPlants
	) {
		/**
		 * These must match the defaults given in define(). The cooldown here is already in ticks:
		 * 60 s * 20 = 1200.
		 */
		public static final Tuning DEFAULTS = new Tuning(
			true, 1200, ProximaParams.BOWL, ProximaParams.CHAR, ProximaParams.SCORCH, ProximaParams.DEPTH, true, true, 3, 0.6, 1.0, 10, false, 3.0,
			false, 120, 30, FlareTier.MAJOR, 60, true
		);
	}

	/**
	 * The live tuning, or the defaults while the config isn't loaded.
	 */
	public static Tuning tuning() {
		// A null enabled means define() has not run yet. It is the first value assigned, so it
		// serves as the marker for all of them.
		if (!HalleyConfig.SPEC.isLoaded() || enabled == null) {
			return Tuning.DEFAULTS;
		}
		try {
			// cooldownSeconds * 20 converts seconds to ticks. The largest value, 3600, gives
			// 72000, which is well inside int.
			return new Tuning(
				enabled.get(),
				cooldownSeconds.get() * 20,
				bowlRadius.get(),
				charRadius.get(),
				scorchRadius.get(),
				bowlDepth.get(),
				carveTerrain.get(),
				solarResidue.get(),
				shelterBlocks.get(),
				playerKnockback.get(),
				mobKnockback.get(),
				radiationMinutes.get(),
				permanentRadiation.get(),
				radiationDamage.get(),
				randomFlares.get(),
				averageMinutes.get(),
				minMinutes.get(),
				maxTier.get(),
				warningSeconds.get(),
				flaresBurnPlants.get()
			);
		} catch (IllegalStateException not_loaded_yet) {
			// A value read before the config has loaded throws IllegalStateException. Proxima
			// falls back to the defaults instead of failing.
			return Tuning.DEFAULTS;
		}
	}

	/**
	 * All of these stay null until define() runs.
	 */
	private static ModConfigSpec.BooleanValue enabled;
	private static ModConfigSpec.IntValue cooldownSeconds;
	private static ModConfigSpec.IntValue bowlRadius;
	private static ModConfigSpec.IntValue charRadius;
	private static ModConfigSpec.IntValue scorchRadius;
	private static ModConfigSpec.IntValue bowlDepth;
	private static ModConfigSpec.BooleanValue carveTerrain;
	private static ModConfigSpec.BooleanValue solarResidue;
	private static ModConfigSpec.IntValue shelterBlocks;
	private static ModConfigSpec.DoubleValue playerKnockback;
	private static ModConfigSpec.DoubleValue mobKnockback;
	private static ModConfigSpec.IntValue radiationMinutes;
	private static ModConfigSpec.BooleanValue permanentRadiation;
	private static ModConfigSpec.DoubleValue radiationDamage;
	private static ModConfigSpec.BooleanValue randomFlares;
	private static ModConfigSpec.IntValue averageMinutes;
	private static ModConfigSpec.IntValue minMinutes;
	private static ModConfigSpec.EnumValue<FlareTier> maxTier;
	private static ModConfigSpec.IntValue warningSeconds;
	private static ModConfigSpec.BooleanValue flaresBurnPlants;
}
