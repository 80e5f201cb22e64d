/*
 * Keeps each player's evacuation-lift choice as a concurrent set of UUIDs: choose adds or removes
 * the player, on() tests membership and forget() removes them. Nothing is saved, so the choice
 * lasts only until logout, when HalleyAddon calls forget().
 */
package dev.ss05.halley;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Evacuation lift: per player, whether the caster is lifted clear of their own strike. */
public final class Evac {
	/** Players who switched it on. An entry stays until they switch it off or forget() runs. */
	private static final Set<UUID> ON = ConcurrentHashMap.newKeySet();

	private Evac() {}

	/** Record the player's choice. */
	public static void choose(ServerPlayer player, boolean on) {
		if (on) ON.add(player.getUUID());
		else ON.remove(player.getUUID());
	}

	/** Whether the player chose it. Unset is read as off. */
	public static boolean on(ServerPlayer player) {
		return ON.contains(player.getUUID());
	}

	/** Wipe the player's choice. */
	public static void forget(ServerPlayer player) {
		ON.remove(player.getUUID());
	}
}
