// Stand-in for Minecraft: uploads and draws a built batch (nothing is drawn here).
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }

    public static void invalidate() {}
}
