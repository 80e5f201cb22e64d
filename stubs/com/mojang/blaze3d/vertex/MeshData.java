// Stand-in for Minecraft: a built batch of vertices, ready to draw (drawing does nothing here).
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    MeshData(int vertexCount) {}

    @Override
    public void close() {}
}
