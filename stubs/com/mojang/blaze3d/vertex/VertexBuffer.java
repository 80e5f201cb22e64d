// Stand-in for Minecraft: a GPU vertex buffer; only unbind() is called.
package com.mojang.blaze3d.vertex;

public class VertexBuffer {
    public static void unbind() {}
}
