// Stand-in for Minecraft: the payload buffer NeoForge codecs write to (no registries are needed here).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * Minecraft's constructor also takes the registry access.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) { super(source); }
}
