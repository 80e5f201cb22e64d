// Stand-in for Minecraft: codecs of plain values on any ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Only BOOL exists here; Minecraft's also has int, string and other codecs.
 */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    private static <V> StreamCodec<ByteBuf, V> of(BiConsumer<ByteBuf, V> writer, Function<ByteBuf, V> reader) {
        return new StreamCodec<>() {
            @Override public V decode(ByteBuf buffer) { return reader.apply(buffer); }
            @Override public void encode(ByteBuf buffer, V value) { writer.accept(buffer, value); }
        };
    }
}
