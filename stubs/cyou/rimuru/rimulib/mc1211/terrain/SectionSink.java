// Stand-in for RimuLib: block writes gathered for a region (possibly off the server thread) and set in the stand-in world in one go.
package cyou.rimuru.rimulib.mc1211.terrain;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The region is each listed chunk's columns inside the {@code width}-wide square from (minX, minZ), between
 * the chunk's two heights. {@link #snapshot} signs the region on the server thread; puts and clears may
 * come from any one thread after {@link #prepare} and are kept until {@link #apply}; the sink is
 * {@link #stale} once the region no longer matches its signature.
 */
public final class SectionSink {

    private static final int UPDATE_ALL = 3;

    private final Long2ObjectMap<int[]> rangeByChunk;
    private final int minX, minZ, width, limit;
    private final Map<BlockPos, BlockState> writes = new LinkedHashMap<>();
    private int[] signature;

    private SectionSink(Long2ObjectMap<int[]> rangeByChunk, int minX, int minZ, int width, int limit) {
        this.rangeByChunk = rangeByChunk;
        this.minX = minX;
        this.minZ = minZ;
        this.width = width;
        this.limit = limit;
    }

    /**
     * A sink over {@code level}; {@code rangeByChunk} maps a chunk's {@code ChunkPos.toLong()} to its two
     * heights. From {@code wholesaleFrom} up a real sink may clear whole sections at once; setting block by
     * block, as here, gives the same world. {@code limit} caps the blocks one {@link #apply} sets; the
     * rest wait for the next.
     */
    public static SectionSink snapshot(ServerLevel level, Long2ObjectMap<int[]> rangeByChunk, int minX, int minZ,
                                       int width, int wholesaleFrom, int limit) {
        SectionSink sink = new SectionSink(rangeByChunk, minX, minZ, width, limit);
        sink.signature = sink.sign(level);
        return sink;
    }

    /** Called once before any put. */
    public void prepare() {
        writes.clear();
    }

    /** A write; cells outside the region are ignored. */
    public void put(int x, int y, int z, BlockState state) {
        if (inside(x, y, z)) writes.put(new BlockPos(x, y, z), state);
    }

    /** Air from {@code fromY} to {@code toY}, both included. */
    public void clear(int x, int z, int fromY, int toY) {
        int[] range = range(x, z);
        if (range == null) return;
        BlockState air = Blocks.AIR.defaultBlockState();
        int from = Math.max(Math.min(fromY, toY), Math.min(range[0], range[1]));
        int to = Math.min(Math.max(fromY, toY), Math.max(range[0], range[1]));
        for (int y = from; y <= to; y++) put(x, y, z, air);
    }

    /** Whether the region changed since it was signed. */
    public boolean stale(ServerLevel level) {
        return !Arrays.equals(signature, sign(level));
    }

    /** Sets the kept writes (up to the limit) where they change anything. */
    public void apply(ServerLevel level) {
        int budget = limit;
        List<BlockPos> done = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> write : writes.entrySet()) {
            if (budget-- <= 0) break;
            if (level.getBlockState(write.getKey()) != write.getValue()) {
                level.setBlock(write.getKey(), write.getValue(), UPDATE_ALL);
            }
            done.add(write.getKey());
        }
        done.forEach(writes::remove);
        signature = sign(level);
    }

    /** Drops any writes left. */
    public void release(ServerLevel level) {
        writes.clear();
    }

    /** One hash per column of the region over the states between its chunk's heights. */
    private int[] sign(ServerLevel level) {
        int[] sign = new int[width * width];
        for (int i = 0; i < sign.length; i++) {
            int x = minX + i % width, z = minZ + i / width;
            int[] range = range(x, z);
            if (range == null) continue;
            int h = 1;
            for (int y = Math.min(range[0], range[1]); y <= Math.max(range[0], range[1]); y++) {
                h = 31 * h + level.getBlockState(new BlockPos(x, y, z)).hashCode();
            }
            sign[i] = h;
        }
        return sign;
    }

    private boolean inside(int x, int y, int z) {
        int[] range = range(x, z);
        return range != null && y >= Math.min(range[0], range[1]) && y <= Math.max(range[0], range[1]);
    }

    private int[] range(int x, int z) {
        if (x < minX || x >= minX + width || z < minZ || z >= minZ + width) return null;
        return rangeByChunk.get(new ChunkPos(x >> 4, z >> 4).toLong());
    }
}
