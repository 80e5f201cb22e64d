// Stand-in for Minecraft: render state calls; only the state read back (shader, colour, fog, model-view stack) is kept.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static ShaderInstance shader;
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};
    private static float fogStart;
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);

    /**
     * Passes on any thread here; Minecraft throws when called off the render thread.
     */
    public static void assertOnRenderThread() {}

    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {}

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderTexture(int unit, int textureId) {}

    public static void setShaderTexture(int unit, ResourceLocation texture) {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {}

    public static void blendEquation(int mode) {}

    public static void depthMask(boolean write) {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static void disableScissor() {}

    public static void clearDepth(double depth) {}

    public static void clear(int mask, boolean onOsx) {}

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static void setProjectionMatrix(Matrix4f projection, VertexSorting sorting) {}

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    /**
     * Does nothing here; Minecraft copies the stack into the model-view matrix that shaders read.
     */
    public static void applyModelViewMatrix() {}
}
