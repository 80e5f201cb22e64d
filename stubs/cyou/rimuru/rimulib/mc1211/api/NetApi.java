// Stand-in for RimuLib: declaring packets and sending them to a player's client (in one process: encoded, decoded, handed over).
package cyou.rimuru.rimulib.mc1211.api;

import cyou.rimuru.rimulib.mc1211.net.RimuPacket;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class NetApi {

    private static final Map<Class<?>, RimuPacket<?>> BY_TYPE = new LinkedHashMap<>();

    private NetApi() {}

    /** Declares a packet for payloads of {@code type}, written by {@code write} and read by {@code read}. */
    public static synchronized <T> RimuPacket<T> packet(ResourceLocation id, Class<T> type,
                                                        BiConsumer<T, FriendlyByteBuf> write,
                                                        Function<FriendlyByteBuf, T> read) {
        RimuPacket<T> packet = new RimuPacket<>(id, type, write, read);
        BY_TYPE.put(type, packet);
        return packet;
    }

    /** The packet goes from the server to clients. */
    public static void toClient(RimuPacket<?> packet) {
        packet.toClient = true;
    }

    /** The packet goes from clients to the server. */
    public static void toServer(RimuPacket<?> packet) {
        packet.toServer = true;
    }

    /** Registers the server's receiver. */
    public static <T> void receive(RimuPacket<T> packet, BiConsumer<T, RimuPacket.Ctx> receiver) {
        packet.serverReceiver = receiver;
    }

    /** Whether the packet is registered to go to clients. */
    public static boolean canSend(ServerPlayer player, RimuPacket<?> packet) {
        return player != null && packet.toClient;
    }

    /**
     * Sends {@code payload} to {@code player}: it is written and read back through its packet's codec
     * and handed to the client receiver when that player is this process's client player.
     */
    public static <T> void send(ServerPlayer player, T payload) {
        RimuPacket<T> packet = packetOf(payload);
        if (!packet.toClient) throw new IllegalStateException(packet + " is not registered to go to clients");
        T received = packet.wire(payload);
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID())
                && packet.clientReceiver != null) {
            packet.clientReceiver.accept(received);
        }
    }

    /** The packet declared for the payload's class. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> RimuPacket<T> packetOf(T payload) {
        RimuPacket<?> packet = BY_TYPE.get(payload.getClass());
        if (packet == null) throw new IllegalArgumentException("No packet declared for " + payload.getClass().getName());
        return (RimuPacket<T>) packet;
    }
}
