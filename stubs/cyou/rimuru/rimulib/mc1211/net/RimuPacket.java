// Stand-in for RimuLib: one packet type: its id, payload class, wire codec, directions and receivers.
package cyou.rimuru.rimulib.mc1211.net;

import io.netty.buffer.Unpooled;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class RimuPacket<T> {

    /** Where a packet reached the server: the server and the sending player. */
    public record Ctx(MinecraftServer server, ServerPlayer player) {}

    public final ResourceLocation id;
    private final BiConsumer<T, FriendlyByteBuf> writer;
    private final Function<FriendlyByteBuf, T> reader;

    public boolean toClient;
    public boolean toServer;
    public BiConsumer<T, Ctx> serverReceiver;
    public Consumer<T> clientReceiver;

    public RimuPacket(ResourceLocation id, Class<T> type, BiConsumer<T, FriendlyByteBuf> writer,
                      Function<FriendlyByteBuf, T> reader) {
        this.id = id;
        this.writer = writer;
        this.reader = reader;
    }

    /** Writes the payload to a fresh buffer and reads it back, as it crosses the wire. */
    public T wire(T payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            writer.accept(payload, buf);
            T back = reader.apply(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Packet " + id + " left " + buf.readableBytes() + " bytes unread");
            }
            return back;
        } finally {
            buf.release();
        }
    }

    @Override
    public String toString() {
        return "RimuPacket[" + id + "]";
    }
}
