// Stand-in for Minecraft: something blocks and fluids can be read from.
package net.minecraft.world.level;

/**
 * Declares nothing here, unlike Minecraft's BlockGetter, which has getBlockState and
 * getFluidState.
 */
public interface BlockGetter {
}
