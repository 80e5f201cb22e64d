// Stand-in for NeoForge: sends payloads between the integrated server and its client, through their codecs.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
  private PacketDistributor() {}

  /** Reaches the player's client only when it is this process's client; other players have none here. */
  public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
    Player local = Minecraft.getInstance().player;
    if (local == null || !local.getUUID().equals(player.getUUID())) {
      return;
    }
    deliver(payload, true, local);
    for (CustomPacketPayload each : payloads) {
      deliver(each, true, local);
    }
  }

  /** Handled by the integrated server as coming from its player with the local player's UUID. */
  public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
    Minecraft minecraft = Minecraft.getInstance();
    MinecraftServer server = minecraft.getSingleplayerServer();
    if (server == null || minecraft.player == null) {
      return;
    }
    ServerPlayer sender = server.getPlayerList().getPlayer(minecraft.player.getUUID());
    if (sender == null) {
      return;
    }
    deliver(payload, false, sender);
    for (CustomPacketPayload each : payloads) {
      deliver(each, false, sender);
    }
  }

  // Encodes the payload into a buffer and decodes a fresh copy, as the wire would, then hands that
  // to the other side's handler.
  private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toClient, Player receiver) {
    @SuppressWarnings("unchecked")
    CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
    PayloadRegistrar.Channel<T> channel = PayloadRegistrar.channel(type, toClient);
    if (channel == null) {
      throw new IllegalStateException(
          "Payload " + type.id() + " is not registered to the " + (toClient ? "client" : "server"));
    }
    RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
    @SuppressWarnings("unchecked")
    T typed = (T) payload;
    channel.codec().encode(buf, typed);
    T received = channel.codec().decode(buf);
    if (buf.readableBytes() > 0) {
      throw new IllegalStateException("Payload " + type.id() + " left " + buf.readableBytes() + " bytes unread");
    }
    buf.release();
    channel.handler().handle(received, new Context(receiver));
  }

  private record Context(Player player) implements IPayloadContext {
    @Override
    public CompletableFuture<Void> enqueueWork(Runnable work) {
      // Runs the work at once on the calling thread; NeoForge queues it for the main thread of the
      // receiving side.
      work.run();
      return CompletableFuture.completedFuture(null);
    }
  }
}
