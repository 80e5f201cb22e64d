// Stand-in for Minecraft: access to a level's loaded chunks (base of ServerChunkCache; a client cache may extend it).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public abstract class ChunkSource {
    protected final Level level;

    protected ChunkSource(Level level) {
        this.level = level;
    }

    /** The chunk if loaded now, else null (never loads). */
    public LevelChunk getChunkNow(int x, int z) { return level.hasChunk(x, z) ? level.getChunk(x, z) : null; }
}
