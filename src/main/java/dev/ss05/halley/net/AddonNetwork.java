/*
 * Registers two payloads when NeoForge raises its payload-registration event: settings go from
 * server to client and are handed to ServerSettings, and choices go from client to server and
 * reach four feature handlers. Both handlers go through enqueueWork, so their effects run on the
 * main game thread, not the network thread. sendSettings reads HalleyConfig on each call, so
 * calling sendSettingsToAll after a config change gives every connected player with the channel
 * the current values.
 */
package dev.ss05.halley.net;

import dev.ss05.halley.EpicMode;
import dev.ss05.halley.Evac;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.StellarQuartet;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The addon's two channels: server settings down, the player's choices up. */
public final class AddonNetwork {
  private AddonNetwork() {}

  public static void register(IEventBus modBus) {
    modBus.addListener(RegisterPayloadHandlersEvent.class, AddonNetwork::payloads);
  }

  private static void payloads(RegisterPayloadHandlersEvent event) {
    // Optional channel: clients without the addon can still connect.
    PayloadRegistrar registrar = event.registrar("4").optional();
    registrar.playToClient(
        SettingsPayload.TYPE,
        SettingsPayload.CODEC,
        (payload, context) ->
            context.enqueueWork(
                () -> ServerSettings.received(payload.noCooldown(), payload.survival())));
    registrar.playToServer(
        ChoicePayload.TYPE,
        ChoicePayload.CODEC,
        (payload, context) ->
            context.enqueueWork(
                () -> {
                  // A sender that is not a ServerPlayer is ignored and none of its choices apply.
                  if (context.player() instanceof ServerPlayer player) {
                    NoCooldown.choose(player, payload.noCooldown());
                    Evac.choose(player, payload.evacLift());
                    EpicMode.choose(player, payload.epic());
                    StellarQuartet.tell(player, payload.quartet());
                  }
                }));
  }

  /** Push the current policies to one player. Sent only to players whose client has the channel. */
  public static void sendSettings(ServerPlayer player) {
    // This check skips players whose client lacks the channel.
    if (player.connection.hasChannel(SettingsPayload.TYPE)) {
      PacketDistributor.sendToPlayer(
          player,
          new SettingsPayload(HalleyConfig.noCooldown(), HalleyConfig.noCooldownSurvival()));
    }
  }

  public static void sendSettingsToAll(MinecraftServer server) {
    for (ServerPlayer player : server.getPlayerList().getPlayers()) {
      sendSettings(player);
    }
  }
}
