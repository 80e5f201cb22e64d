// Stand-in for Minecraft: the buffers GUI and world drawing go through (nothing is buffered here).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {}
}
