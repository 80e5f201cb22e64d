// Stand-in for RimuLib: the client's side of packets: its receivers, and sending to the (integrated) server.
package cyou.rimuru.rimulib.mc1211.client.api;

import cyou.rimuru.rimulib.mc1211.api.NetApi;
import cyou.rimuru.rimulib.mc1211.net.RimuPacket;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class NetClientApi {

    private NetClientApi() {}

    /** Registers the client's receiver. */
    public static <T> void receive(RimuPacket<T> packet, Consumer<T> receiver) {
        packet.clientReceiver = receiver;
    }

    /** Whether the packet is registered to go to the server. */
    public static boolean canSend(RimuPacket<?> packet) {
        return packet.toServer;
    }

    /**
     * Sends {@code payload} to the server: written and read back through its packet's codec and handed
     * to the server receiver with the server and this client's player there.
     */
    public static <T> void send(T payload) {
        RimuPacket<T> packet = NetApi.packetOf(payload);
        if (!packet.toServer) throw new IllegalStateException(packet + " is not registered to go to the server");
        T received = packet.wire(payload);
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        if (server == null || mc.player == null || packet.serverReceiver == null) return;
        ServerPlayer sender = server.getPlayerList().getPlayer(mc.player.getUUID());
        packet.serverReceiver.accept(received, new RimuPacket.Ctx(server, sender));
    }
}
