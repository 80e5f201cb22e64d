// Stand-in for Minecraft: an NBT tag, and the type id of compounds.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_COMPOUND = 10;
}
