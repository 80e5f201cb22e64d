// Stand-in for Minecraft: the world renderer's camera, far plane and shaders (nothing is drawn).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Options;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance();

    private final Camera mainCamera = new Camera();
    private final Options options;

    public GameRenderer(Options options) {
        this.options = options;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return POSITION_TEX_COLOR;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Four times the render distance in blocks. */
    public float getDepthFar() {
        return options.getEffectiveRenderDistance() * 16 * 4F;
    }
}
