// Stand-in for Minecraft: a chunk's block storage: sections bottom to top (null = all air), heights computed from the blocks.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements BlockGetter, LevelHeightAccessor {
    protected final ChunkPos chunkPos;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, CompoundTag> pendingBlockEntities = new HashMap<>();
    private final int minY;

    protected ChunkAccess(ChunkPos pos, int minBuildHeight, int sectionCount) {
        this.chunkPos = pos;
        this.minY = minBuildHeight;
        this.sections = new LevelChunkSection[sectionCount];
    }

    public ChunkPos getPos() { return chunkPos; }

    @Override public int getMinBuildHeight() { return minY; }

    @Override public int getHeight() { return sections.length * 16; }

    /** The sections, bottom first; a null entry is all air. */
    public LevelChunkSection[] getSections() { return sections; }

    /** The section at this index, made (empty) when absent. */
    public LevelChunkSection getSection(int index) {
        // Sections start null here and are made on first use; Minecraft's chunks hold a section
        // object at every index.
        LevelChunkSection s = sections[index];
        if (s == null) {
            s = sections[index] = new LevelChunkSection();
        }
        return s;
    }

    public BlockState getBlockState(BlockPos pos) {
        int i = getSectionIndex(pos.getY());
        LevelChunkSection s = i >= 0 && i < sections.length ? sections[i] : null;
        return s == null ? Blocks.AIR.defaultBlockState() : s.getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }

    /** The y of the highest block that counts for this kind in the column (x, z & 15), or min - 1 when none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // This scans the sections top down on every call; Minecraft reads a stored heightmap kept
        // up to date on each block change.
        for (int i = sections.length - 1; i >= 0; i--) {
            LevelChunkSection s = sections[i];
            if (s == null || s.hasOnlyAir()) continue;
            for (int y = 15; y >= 0; y--) {
                if (type.isOpaque().test(s.getBlockState(x & 15, y, z & 15))) {
                    return minY + i * 16 + y;
                }
            }
        }
        return minY - 1;
    }
}
