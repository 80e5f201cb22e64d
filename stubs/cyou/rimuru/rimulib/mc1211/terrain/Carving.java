// Stand-in for RimuLib: carving land flat, column by column outward from a centre, in the stand-in world.
package cyou.rimuru.rimulib.mc1211.terrain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Each column within the radius is cut down to its floor: the blocks above the floor's height go, and the
 * block at the floor becomes what the surface asks for. Columns are worked nearest first, as far out as
 * the front given to {@link #tick}, at most {@link #perTick} a tick.
 */
public final class Carving {

    /** The floor's height at column (x, z): the highest block that stays; Integer.MIN_VALUE for none. */
    @FunctionalInterface
    public interface Floor {
        int floor(int x, int z);
    }

    /** What the new top block at (x, y, z) becomes, given what is there; null to leave it. */
    @FunctionalInterface
    public interface Surface {
        BlockState at(int x, int y, int z, BlockState state);
    }

    /** Keeps chunks loaded while a streaming carving works in them. */
    public interface Tickets {
        void hold(ChunkPos chunk);

        void release(ChunkPos chunk);
    }

    /** Block update flags: neighbours and clients. */
    private static final int UPDATE_ALL = 3;

    /** Every carving not yet done. */
    private static final List<Carving> LIVE = new ArrayList<>();
    /** Carvings left to finish on their own, a budget each server tick. */
    private static final List<Carving> LINGERING = new ArrayList<>();
    /** Blocks that survive a carving that keeps cores. */
    private static Predicate<BlockState> cores = state -> false;
    private static boolean listening;

    private record Column(int x, int z, double distance) {}

    private final ServerLevel level;
    private final Floor floor;
    private final Surface surface;
    private final BlockPos keepCore;
    private final List<Column> columns = new ArrayList<>();
    /** Columns not yet worked, by chunk. */
    private final Map<Long, Integer> left = new HashMap<>();
    private final Map<Long, ChunkPos> held = new HashMap<>();
    private int next;
    private int perTick = Integer.MAX_VALUE;
    private boolean keepsCores;
    private Tickets tickets;

    private Carving(ServerLevel level, Vec3 centre, double radius, Floor floor, Surface surface, BlockPos keepCore) {
        this.level = level;
        this.floor = floor;
        this.surface = surface;
        this.keepCore = keepCore;
        for (int x = Mth.floor(centre.x - radius); x <= Mth.floor(centre.x + radius); x++) {
            for (int z = Mth.floor(centre.z - radius); z <= Mth.floor(centre.z + radius); z++) {
                double d = Math.hypot(x + 0.5 - centre.x, z + 0.5 - centre.z);
                if (d <= radius) {
                    columns.add(new Column(x, z, d));
                    left.merge(key(x >> 4, z >> 4), 1, Integer::sum);
                }
            }
        }
        columns.sort(Comparator.comparingDouble(Column::distance));
    }

    /** Protected blocks: those {@code test} accepts survive every carving that keeps cores. */
    public static void keepCores(Predicate<BlockState> test) {
        cores = test;
    }

    /**
     * A carving of the columns within {@code radius} of {@code centre} down to {@code floor}, topped by
     * {@code surface}. The block at {@code keepCore} (nullable) is never removed.
     */
    public static Carving flatten(ServerLevel level, Vec3 centre, double radius, Floor floor, Surface surface,
                                  BlockPos keepCore) {
        Carving carving = new Carving(level, centre, radius, floor, surface, keepCore);
        LIVE.add(carving);
        return carving;
    }

    /** At most {@code columns} columns a tick. */
    public Carving perTick(int columns) {
        this.perTick = Math.max(1, columns);
        return this;
    }

    /** Protected blocks survive (see {@link #keepCores}). */
    public Carving keepsCores() {
        this.keepsCores = true;
        return this;
    }

    public Carving named(String name) {
        return this;
    }

    /** Columns whose chunk is not loaded are passed over. */
    public Carving lazy() {
        this.tickets = null;
        return this;
    }

    /** Chunks are held through {@code tickets} while their columns are worked, and released after. */
    public Carving streaming(Tickets tickets) {
        this.tickets = tickets;
        return this;
    }

    /** Works the next columns within {@code front} blocks of the centre. */
    public void tick(double front) {
        int budget = perTick;
        while (next < columns.size() && budget > 0 && columns.get(next).distance() <= front) {
            if (!step(columns.get(next), true)) break;
            budget--;
        }
        if (done()) end();
    }

    public boolean done() {
        return next >= columns.size();
    }

    /** Works every column left now. */
    public void finish() {
        while (next < columns.size()) step(columns.get(next), false);
        end();
    }

    /** Leaves {@code carving} to finish on its own, its budget each server tick. */
    public static void linger(Carving carving) {
        if (carving.done()) {
            carving.end();
            return;
        }
        if (!LINGERING.contains(carving)) LINGERING.add(carving);
        if (!listening) {
            listening = true;
            NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> tickLingering());
        }
    }

    /** One server tick of every lingering carving. */
    public static void tickLingering() {
        for (Carving carving : List.copyOf(LINGERING)) carving.tick(Double.POSITIVE_INFINITY);
    }

    /**
     * Works one column; false when a streaming carving must wait for its chunk (only if {@code wait}).
     */
    private boolean step(Column c, boolean wait) {
        ChunkPos chunk = new ChunkPos(c.x() >> 4, c.z() >> 4);
        long key = key(chunk.x, chunk.z);
        if (tickets != null && !level.hasChunk(chunk.x, chunk.z) && !held.containsKey(key)) {
            held.put(key, chunk);
            tickets.hold(chunk);
        }
        if (level.hasChunk(chunk.x, chunk.z)) {
            carve(c.x(), c.z());
        } else if (wait && tickets != null) {
            return false;
        }
        next++;
        if (left.merge(key, -1, Integer::sum) <= 0 && held.remove(key) != null) {
            tickets.release(chunk);
        }
        return true;
    }

    private void carve(int x, int z) {
        int f = floor.floor(x, z);
        if (f == Integer.MIN_VALUE) return; // no floor: the column is left alone
        f = Math.max(f, level.getMinBuildHeight());
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        if (f >= top) return;
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int y = top - 1; y > f; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !kept(pos, state)) level.setBlock(pos, air, UPDATE_ALL);
        }
        BlockPos base = new BlockPos(x, f, z);
        BlockState was = level.getBlockState(base);
        BlockState now = surface.at(x, f, z, was);
        if (now != null && now != was && !kept(base, was)) level.setBlock(base, now, UPDATE_ALL);
    }

    private boolean kept(BlockPos pos, BlockState state) {
        return pos.equals(keepCore) || (keepsCores && cores.test(state));
    }

    private void end() {
        LIVE.remove(this);
        LINGERING.remove(this);
        for (ChunkPos chunk : held.values()) tickets.release(chunk);
        held.clear();
    }

    private static long key(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    /** Sets every cell of {@code cells} whose chunk is loaded. */
    public static void paint(ServerLevel level, Map<BlockPos, BlockState> cells) {
        for (Map.Entry<BlockPos, BlockState> cell : cells.entrySet()) {
            if (level.hasChunkAt(cell.getKey())) level.setBlock(cell.getKey(), cell.getValue(), UPDATE_ALL);
        }
    }

    /** Relights the chunks. The stand-in world keeps no light, so there is nothing to redo. */
    public static void relightAll(ServerLevel level, List<LevelChunk> chunks) {
    }
}
