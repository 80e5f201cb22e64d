// Stand-in for Minecraft: GL state calls, which draw nothing here.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    public static void _glBindFramebuffer(int target, int framebuffer) {}

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1,
                                          int dstX0, int dstY0, int dstX1, int dstY1, int mask, int filter) {}

    public enum SourceFactor { ONE, SRC_ALPHA }

    public enum DestFactor { ONE, ZERO, ONE_MINUS_SRC_ALPHA }
}
