/*
 * Sets up the addon when the loader constructs it: content, common config and network channels are
 * registered on the mod bus, StarBridge is installed, and on the client a second config and a
 * client bridge are added at client setup. Game-bus listeners then drive it: each server tick
 * steps the bridge, the flares, the moon's lingering state and Proxima's zones, and logout wipes
 * each per-player store. The running server is kept in a volatile field between start and
 * stopping, so a reload of the common config can be pushed to every player on the server thread.
 */
package dev.ss05.halley;

import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;
import dev.ss05.halley.net.AddonNetwork;
import dev.ss05.halley.world.MoonBuild;
import dev.ss05.halley.world.ProximaStrike;
import dev.ss05.halley.world.SolarFlares;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The addon's entry point: registers its content, config and channels and joins the game's events. */
@Mod(HalleyAddon.MOD_ID)
public final class HalleyAddon {
	/**
	 * This id is the logger's name, the namespace that id() builds, and the id the mod container
	 * is made with.
	 */
	public static final String MOD_ID = "shooting_star_addition";

	public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

	/** The running server, between its start and its stop; config reloads are sent to its players. */
	private static volatile MinecraftServer server;

	/** {@code shooting_star_addition:<path>}. */
	public static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
	}

	/**
	 * Content, the common config and the network are registered before StarBridge.install(), which
	 * puts the packets in place.
	 */
	public HalleyAddon(IEventBus modBus, ModContainer container) {
		HalleyContent.register(modBus);
		container.registerConfig(ModConfig.Type.COMMON, HalleyConfig.SPEC);
		AddonNetwork.register(modBus);
		// Now: the packets go in place and the skills join the remote's set, which registered first.
		StarBridge.install();
		// The client config and installClient() apply only on the client; installClient() waits
		// for FMLClientSetupEvent.
		if (FMLEnvironment.dist == Dist.CLIENT) {
			container.registerConfig(ModConfig.Type.CLIENT, HalleyClientConfig.SPEC);
			modBus.addListener(FMLClientSetupEvent.class, event -> StarBridge.installClient());
		}
		modBus.addListener(ModConfigEvent.Reloading.class, HalleyAddon::reloaded);

		IEventBus game = NeoForge.EVENT_BUS;
		game.addListener(ServerTickEvent.Post.class, HalleyAddon::tick);
		game.addListener(RegisterCommandsEvent.class, event -> StarBridge.registerCommands(event.getDispatcher()));
		game.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
			// Only server players get the settings packet on login.
			if (event.getEntity() instanceof ServerPlayer player) AddonNetwork.sendSettings(player);
		});
		game.addListener(PlayerEvent.PlayerLoggedOutEvent.class, HalleyAddon::loggedOut);
		game.addListener(ServerStartedEvent.class, event -> server = event.getServer());
		game.addListener(ServerStoppingEvent.class, HalleyAddon::stopping);
	}

	/**
	 * On each server tick, StarBridge runs first, then SolarFlares, MoonBuild's lingering state
	 * and Proxima's zones, all with the same server.
	 */
	private static void tick(ServerTickEvent.Post event) {
		MinecraftServer now = event.getServer();
		StarBridge.tick(now);
		SolarFlares.tick(now);
		MoonBuild.tickLingering();
		ProximaStrike.tickZones(now);
	}

	/**
	 * Each per-player store is wiped so that nothing carries over to the player's next login;
	 * non-server players are skipped.
	 */
	private static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		StellarQuartet.forget(player);
		NoCooldown.forget(player);
		Evac.forget(player);
		EpicMode.forget(player);
		StarBridge.forget(player.getUUID());
	}

	/**
	 * The lingering state of every feature is cleared and the field nulled, so a config reload
	 * after the stop sends nothing.
	 */
	private static void stopping(ServerStoppingEvent event) {
		StarBridge.clear();
		SolarFlares.clear();
		MoonBuild.clearLingering();
		ProximaStrike.clearLingering();
		server = null;
	}

	/** A changed config reaches every player's client; the send runs on the server thread. */
	private static void reloaded(ModConfigEvent.Reloading event) {
		// The volatile field is read once into a local, so a stop between the check and the send
		// can't null it out from under this method.
		MinecraftServer running = server;
		// Only a reload of the common spec is sent; reloads of the client config are ignored here.
		if (running != null && event.getConfig().getSpec() == HalleyConfig.SPEC) {
			running.execute(() -> AddonNetwork.sendSettingsToAll(running));
		}
	}
}
