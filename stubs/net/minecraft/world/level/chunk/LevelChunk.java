// Stand-in for Minecraft: a chunk of a Level; once loaded, its block changes go to the level's change log.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private volatile boolean loaded;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level.getMinBuildHeight(), level.getHeight() >> 4);
        this.level = level;
    }

    public void setLoaded(boolean loaded) { this.loaded = loaded; }

    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int i = getSectionIndex(pos.getY());
        if (i < 0 || i >= sections.length) return null;
        BlockState old;
        synchronized (this) {
            // Only the section's state changes and the change is logged; Minecraft's also runs the
            // blocks' remove and place hooks and updates heightmaps and block entities.
            old = getSection(i).setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
        }
        if (old.equals(state)) return null;
        if (loaded) level.noteBlockChange(old, state);
        return old;
    }
}
