// Stand-in for Minecraft: an NBT compound, here only a type (stored block entity data).
package net.minecraft.nbt;

public class CompoundTag {
}
