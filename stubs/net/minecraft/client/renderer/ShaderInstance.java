// Stand-in for Minecraft: a shader program (nothing is compiled).
package net.minecraft.client.renderer;

public class ShaderInstance {
    public void clear() {}
}
