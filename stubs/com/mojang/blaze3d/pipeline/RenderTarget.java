// Stand-in for Minecraft: a framebuffer's size and ids; no GL object is made.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextId = 1;

    public int width;
    public int height;
    public int frameBufferId;
    protected int colorTextureId;

    protected RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        // These ids are counter values that name no GL object; Minecraft creates real ones.
        this.frameBufferId = nextId++;
        this.colorTextureId = nextId++;
    }

    public void bindWrite(boolean setViewport) {}

    public void setFilterMode(int mode) {}

    public void setClearColor(float r, float g, float b, float a) {}

    public void clear(boolean onOsx) {}

    public void destroyBuffers() {}

    public int getColorTextureId() {
        return colorTextureId;
    }
}
