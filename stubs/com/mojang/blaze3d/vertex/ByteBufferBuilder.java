// Stand-in for Minecraft: vertex storage for a BufferBuilder; nothing is allocated.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
    public ByteBufferBuilder(int capacity) {}
}
