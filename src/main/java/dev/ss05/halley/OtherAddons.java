/*
 * Answers whether another mod is loaded by asking NeoForge's mod list.
 */
package dev.ss05.halley;

import net.neoforged.fml.ModList;

/** Whether other addons are installed here. */
public final class OtherAddons {
	private OtherAddons() {}

	/** Whether the mod is loaded; false when the mod list isn't available. */
	public static boolean loaded(String modId) {
		ModList mods = ModList.get();
		return mods != null && mods.isLoaded(modId);
	}
}
