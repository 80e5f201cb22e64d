// Stand-in for Minecraft: where textures are registered by id (nothing is uploaded or read back here).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    public void register(ResourceLocation id, AbstractTexture texture) {}
}
