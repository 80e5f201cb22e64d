// Stand-in for Minecraft: an image of ABGR pixels; a pixel set outside it is refused (nothing reads them here).
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int height;

    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        // Bounds are checked as in Minecraft, but the pixel is never stored.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside " + width + "x" + height);
        }
    }
}
