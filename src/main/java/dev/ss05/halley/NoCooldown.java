/*
 * Tracks each player's No Cooldown switch, plus two global flags for the cast in progress.
 * choose() and forget() maintain the set of UUIDs. appliesTo() combines that set with the server's
 * config and the player's game mode, and it is bypassed entirely while the forced flag is up.
 * casting and forced are single static booleans, not per player.
 */
package dev.ss05.halley;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * No Cooldown: who has switched it on, whether the server lets it work for them, and the two
 * flags that bracket a cast (a star cast running for such a player, and a command or Convergence
 * cast that skips the cooldown outright). The flags are only touched on the server thread.
 */
public final class NoCooldown {
	/** Players who switched it on. An entry stays until they switch it off or forget() runs. */
	private static final Set<UUID> CHOSEN = ConcurrentHashMap.newKeySet();
	/**
	 * These are global: once set, they affect every check by any caller until they are reset.
	 */
	private static boolean casting;
	private static boolean forced;

	private NoCooldown() {}

	/** Record the player's own switch. */
	public static void choose(ServerPlayer player, boolean on) {
		// The set is keyed by UUID, so switching on twice, or off when already off, changes
		// nothing.
		if (on) CHOSEN.add(player.getUUID());
		else CHOSEN.remove(player.getUUID());
	}

	/**
	 * Whether the player casts with no cooldown now: always during a forced cast, otherwise only
	 * when the server allows it, the player chose it, and they are in creative or the server also
	 * allows it in survival.
	 */
	public static boolean appliesTo(ServerPlayer player) {
		if (forced) return true;
		// The checks run in order: the server-wide switch, then the player's own choice, then
		// creative mode or the survival allowance. A survival player with the switch on still gets
		// the cooldown unless noCooldownSurvival is set.
		return HalleyConfig.noCooldown() && CHOSEN.contains(player.getUUID())
				&& (player.isCreative() || HalleyConfig.noCooldownSurvival());
	}

	/** Set while a star cast with no cooldown runs. */
	public static void casting(boolean on) {
		casting = on;
	}

	public static boolean casting() {
		return casting;
	}

	/** Set around a command or Convergence cast; the caller resets it in a finally block. */
	public static void forced(boolean on) {
		forced = on;
	}

	/** Whether the cast running now came from a command or from Convergence. */
	public static boolean commandCast() {
		// Reads the same forced flag that makes appliesTo() return true.
		return forced;
	}

	/** Wipe the player's switch. */
	public static void forget(ServerPlayer player) {
		CHOSEN.remove(player.getUUID());
	}
}
