package dev.ss05.halley;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * The link to the Stellar Quartet mod: whether it is installed here, and per player whether
 * they have it unlocked, as last reported.
 */
public final class StellarQuartet {
	/**
	 * The quartet's mod id.
	 */
	public static final String MOD_ID = "star_quartet";

	public static final boolean REQUIRED = true;

	/**
	 * Keyed by UUID. An entry stays until forget() removes it.
	 */
	private static final Map<UUID, Boolean> HAS = new ConcurrentHashMap<>();

	private StellarQuartet() {
	}

	/**
	 * Whether the quartet is loaded here; false when the mod list isn't available.
	 */
	public static boolean installedHere() {
		// ModList.get() is checked for null first, so this returns false instead of throwing.
		return ModList.get() != null && ModList.get().isLoaded(MOD_ID);
	}

	/**
	 * Record whether the player has it. Unset is read as false.
	 */
	public static void tell(ServerPlayer player, boolean has) {
		HAS.put(player.getUUID(), has);
	}

	public static boolean unlocked(ServerPlayer player) {
		// A player with no recorded report reads as false.
		return HAS.getOrDefault(player.getUUID(), false);
	}

	/**
	 * Wipe the player's record.
	 */
	public static void forget(ServerPlayer player) {
		HAS.remove(player.getUUID());
	}
}
