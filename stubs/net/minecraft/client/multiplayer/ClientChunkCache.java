// Stand-in for Minecraft: the client's loaded chunks, which are the shared level's.
package net.minecraft.client.multiplayer;

public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ);
    }
}
