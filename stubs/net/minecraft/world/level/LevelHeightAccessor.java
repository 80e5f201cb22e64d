// Stand-in for Minecraft: a vertical extent of whole sections (levels and chunks).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getHeight();

    int getMinBuildHeight();

    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }

    default int getMinSection() { return getMinBuildHeight() >> 4; }

    default int getSectionIndex(int y) { return (y >> 4) - getMinSection(); }

    default int getSectionYFromSectionIndex(int index) { return index + getMinSection(); }

    default boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
}
