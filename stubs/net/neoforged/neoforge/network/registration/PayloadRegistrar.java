// Stand-in for NeoForge: registers payload types with their codecs and handlers, one map per direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
  /** Stand-in only: a registered payload type with its codec and handler. */
  public record Channel<T extends CustomPacketPayload>(
      CustomPacketPayload.Type<T> type,
      StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
      IPayloadHandler<T> handler) {}

  private static final Map<ResourceLocation, Channel<?>> TO_CLIENT = new HashMap<>();
  private static final Map<ResourceLocation, Channel<?>> TO_SERVER = new HashMap<>();

  private final String version;

  public PayloadRegistrar(String version) {
    this.version = version;
  }

  /** Peers without these channels may still connect; here both sides always have them. */
  public PayloadRegistrar optional() {
    // This stub returns the same registrar unchanged, whereas NeoForge returns a copy of the
    // registrar marked optional.
    return this;
  }

  public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
      CustomPacketPayload.Type<T> type,
      StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
      IPayloadHandler<T> handler) {
    return add(TO_CLIENT, new Channel<>(type, codec, handler));
  }

  public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
      CustomPacketPayload.Type<T> type,
      StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
      IPayloadHandler<T> handler) {
    return add(TO_SERVER, new Channel<>(type, codec, handler));
  }

  // Registering the same type again (a new game in this process) replaces it; another type with
  // the same id is a clash.
  private PayloadRegistrar add(Map<ResourceLocation, Channel<?>> map, Channel<?> channel) {
    ResourceLocation id = channel.type().id();
    for (Map<ResourceLocation, Channel<?>> each : List.of(TO_CLIENT, TO_SERVER)) {
      Channel<?> old = each.get(id);
      // NeoForge rejects any second registration of a payload id, but this stub allows the same
      // type to be registered again.
      if (old != null && old.type() != channel.type()) {
        throw new IllegalStateException("Payload id " + id + " registered twice (version " + version + ")");
      }
    }
    map.put(id, channel);
    return this;
  }

  /** Stand-in only: the channel registered for this type towards the client (or the server), or null. */
  @SuppressWarnings("unchecked")
  public static <T extends CustomPacketPayload> Channel<T> channel(CustomPacketPayload.Type<T> type, boolean toClient) {
    return (Channel<T>) (toClient ? TO_CLIENT : TO_SERVER).get(type.id());
  }
}
