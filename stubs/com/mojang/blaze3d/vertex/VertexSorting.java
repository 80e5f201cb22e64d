// Stand-in for Minecraft: how a projection sorts translucent vertices (only named here).
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() {};
}
