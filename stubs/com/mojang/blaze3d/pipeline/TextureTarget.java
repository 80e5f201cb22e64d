// Stand-in for Minecraft: an off-screen framebuffer of a given size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        // useDepth is ignored here; Minecraft adds a depth buffer when it is set.
        super(width, height);
    }
}
