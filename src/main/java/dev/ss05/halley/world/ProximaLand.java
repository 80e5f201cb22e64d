package dev.ss05.halley.world;

import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Burns the land around the star chunk by chunk, in the order the wave front reaches them. Only
 * loaded chunks are worked; the others wait and are retried. Each chunk's changes are gathered into
 * one map and painted at once, within a per-tick time budget.
 */
final class ProximaLand {
    /** Time spent working chunks each tick, in nanoseconds. */
    private static final long BUDGET_NS = 12_000_000L;

    /** How long a burn may keep waiting for chunks to load before it gives up, in ticks. */
    private static final long LINGER = 24000L;

    private final ServerLevel level;
    private final ProximaPlan plan;
    private final ArrayDeque<ChunkPos> todo = new ArrayDeque<>();
    /** Chunks still in range but not loaded yet, swept back onto the queue now and then. */
    private final List<ChunkPos> waiting = new ArrayList<>();
    private final long madeAt;
    private int sinceSweep;
    /** Knock plants back without touching the ground. */
    private final boolean plantsOnly;

    ProximaLand(ServerLevel level, ProximaPlan plan, boolean plantsOnly) {
        this.level = level;
        this.plan = plan;
        this.plantsOnly = plantsOnly;
        this.madeAt = level.getGameTime();
        // Chunks whose nearest point lies within this reach are queued. For example, a scorch
        // radius of 100 gives a reach of 113 and a square of 9 chunks each way.
        double reach = plan.params.scorchRadius() * 1.12 + 1.0;
        int r = (int) Math.ceil(reach / 16.0) + 1;
        ChunkPos middle = new ChunkPos(BlockPos.containing(plan.target));
        List<ChunkPos> chunks = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                ChunkPos pos = new ChunkPos(middle.x + dx, middle.z + dz);
                if (nearest(pos) <= reach) {
                    chunks.add(pos);
                }
            }
        }
        // In the order the wave front fully covers them.
        chunks.sort(Comparator.comparingDouble(this::passed));
        todo.addAll(chunks);
    }

    /** The wave radius at which this chunk is passed, by its farthest corner. */
    private double passed(ChunkPos pos) {
        double far = 0;
        for (int corner = 0; corner < 4; corner++) {
            // The +1 puts the corner on the far edge of the last block, so the whole chunk is
            // covered.
            double x = (corner & 1) == 0 ? pos.getMinBlockX() : pos.getMaxBlockX() + 1;
            double z = (corner & 2) == 0 ? pos.getMinBlockZ() : pos.getMaxBlockZ() + 1;
            far = Math.max(far, plan.horizontal(x, z));
        }
        // Chunks the wave never fully covers are due once it has reached its furthest.
        return Math.min(far, plan.waveReach());
    }

    /** Horizontal distance from the target to the nearest point of this chunk. */
    private double nearest(ChunkPos pos) {
        // Clamping the target into the chunk's square gives its nearest point, which is distance 0
        // when the target lies inside.
        double x = Math.max(pos.getMinBlockX(), Math.min(plan.target.x, (double) pos.getMaxBlockX() + 1));
        double z = Math.max(pos.getMinBlockZ(), Math.min(plan.target.z, (double) pos.getMaxBlockZ() + 1));
        return plan.horizontal(x, z);
    }

    /**
     * Works the queued chunks the wave front has passed at the given radius, within the time budget.
     * Chunks that are not loaded are set aside and put back at the front of the queue every 20 ticks.
     */
    void tick(double radius) {
        // The counter only advances while something is waiting.
        if (!waiting.isEmpty() && ++sinceSweep >= 20) {
            sinceSweep = 0;
            for (ChunkPos pos : waiting) {
                todo.addFirst(pos); // ahead of the rest, as the wave has already passed them
            }
            waiting.clear();
        }
        long deadline = System.nanoTime() + BUDGET_NS;
        // The queue is sorted by pass radius, so the first chunk not yet passed ends the loop. The
        // deadline is checked before each chunk, so one chunk may run past the budget.
        while (!todo.isEmpty() && System.nanoTime() < deadline
                && passed(todo.peek()) <= radius) {
            ChunkPos pos = todo.poll();
            // Only chunks already loaded are worked, so this never waits on a load.
            if (level.hasChunk(pos.x, pos.z)) {
                scorch(pos);
            } else {
                waiting.add(pos);
            }
        }
    }

    /** True once the queue is empty; unloaded chunks may still be waiting. */
    boolean loadedDone() {
        return todo.isEmpty();
    }

    /** True when nothing is left to work, or the wait for unloaded chunks has run out. */
    boolean finished() {
        // Once LINGER ticks have passed this is true even with chunks left in either list.
        return (todo.isEmpty() && waiting.isEmpty()) || level.getGameTime() - madeAt > LINGER;
    }

    private void scorch(ChunkPos pos) {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        int minY = level.getMinBuildHeight();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
            for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
                double r = plan.horizontal(x + 0.5, z + 0.5);
                double edge = plan.edge(x + 0.5, z + 0.5);
                double scorch = plan.params.scorchRadius() * edge;
                // With plantsOnly the bowl test is skipped, so plants inside the crater are
                // cleared too.
                if (!plantsOnly && plan.bowlDepth(r / edge) >= 0.5) {
                    continue; // inside the crater bowl
                }
                if (r >= scorch) {
                    continue;
                }
                // Over the last 6 blocks the skip threshold climbs from 0 to 1, so more columns
                // are skipped nearer the edge.
                if (r > scorch - 6.0 && plan.noise(x, 0, z) < (r - scorch + 6.0) / 6.0) {
                    continue; // ragged outer edge
                }
                boolean charred = r < plan.params.charRadius() * edge;
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                // At most 48 blocks below the surface are scanned, and minY itself is never
                // reached.
                for (int y = top; y > Math.max(minY, top - 48); y--) {
                    at.set(x, y, z);
                    BlockState was = level.getBlockState(at);
                    if (was.isAir()) {
                        continue;
                    }
                    // Stop at water or any other fluid.
                    if (!was.getFluidState().isEmpty()) {
                        break;
                    }
                    // Plants, leaves and snow burn away and the column goes on below them.
                    if (burnsAway(was)) {
                        // The position is copied because the mutable one is reused as a map key.
                        blocks.put(at.immutable(), Blocks.AIR.defaultBlockState());
                        continue;
                    }
                    // With the land spared, only the plants are cleared.
                    if (plantsOnly) {
                        break;
                    }
                    // Trunks turn to basalt where charred, and the column goes on below them.
                    if (was.is(BlockTags.LOGS)) {
                        if (charred) {
                            var blackened = Blocks.BASALT.defaultBlockState();
                            // Keeping the axis leaves sideways logs lying sideways.
                            if (was.hasProperty(RotatedPillarBlock.AXIS)) {
                                blackened = blackened.setValue(
                                        RotatedPillarBlock.AXIS,
                                        was.getValue(RotatedPillarBlock.AXIS));
                            }
                            blocks.put(at.immutable(), blackened);
                        }
                        continue;
                    }
                    BlockState ground = ground(was, x, y, z, charred, r);
                    if (ground == null) {
                        break;
                    }
                    blocks.put(at.immutable(), ground);
                    // Dirt under charred ground turns coarse.
                    if (charred && level.getBlockState(at.below()).is(BlockTags.DIRT)) {
                        blocks.put(at.below().immutable(), Blocks.COARSE_DIRT.defaultBlockState());
                    }
                    // Ash on top, in patches, thinning out toward the scorch edge.
                    // The block above is read from what this pass wrote, if anything, before the world.
                    BlockPos up = at.above();
                    // A plant burned away above in this pass is already air in the map, so ash can
                    // land where it stood.
                    BlockState above = blocks.containsKey(up) ? blocks.get(up) : level.getBlockState(up);
                    // Ash density is 0.5 when charred; outside it falls from 0.35 at the char
                    // radius to 0 at the scorch radius. For example, with char 40, scorch 100 and
                    // r 70 it is 0.35 × (1 − 30/60) = 0.175. The max(1.0) keeps equal radii from
                    // dividing by zero.
                    double ash = charred ? 0.5
                            : 0.35 * (1.0 - (r - plan.params.charRadius())
                            / Math.max(1.0, plan.params.scorchRadius() - plan.params.charRadius()));
                    if (above.isAir() && plan.noise(x, y + 7, z) < ash) {
                        blocks.put(up, HalleyContent.PROXIMA_ASH.get().defaultBlockState());
                    }
                    break; // one surface block per column, and only the top one
                }
            }
        }
        if (!blocks.isEmpty()) {
            // Each chunk's changes go out in a single paint call.
            StarBridge.paint(level, blocks);
        }
    }

    /** Whether the block simply burns away to air. */
    private static boolean burnsAway(BlockState state) {
        return state.is(BlockTags.LEAVES) || state.getBlock() instanceof BushBlock
                || state.getBlock() instanceof VineBlock || state.is(BlockTags.REPLACEABLE)
                || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.POWDER_SNOW);
    }

    /**
     * The burnt form of a surface block, or null to leave it. Charred ground becomes blackstone,
     * basalt or coarse dirt, picked by noise and distance; further out only soil turns coarse.
     */
    private BlockState ground(BlockState was, int x, int y, int z, boolean charred, double r) {
        boolean soil = was.is(BlockTags.DIRT) || was.is(Blocks.DIRT_PATH)
                || was.is(Blocks.FARMLAND);
        float n = plan.noise(x, y, z);
        if (charred) {
            // Soil, sand, gravel and overworld stone are charred; anything else is left.
            if (!soil && !was.is(BlockTags.SAND) && !was.is(Blocks.GRAVEL)
                    && !was.is(BlockTags.BASE_STONE_OVERWORLD)) {
                return null;
            }
            // k runs from 0 at the bowl radius to 1 at the char radius. The blackstone threshold
            // falls from 0.45 to 0.2 and the basalt one from 0.7 to 0.5, so blackstone thins
            // outward.
            float k = (float) ((r - plan.params.bowlRadius())
                    / Math.max(1.0, plan.params.charRadius() - plan.params.bowlRadius()));
            return n < 0.45f - 0.25f * k ? Blocks.BLACKSTONE.defaultBlockState()
                    : n < 0.7f - 0.2f * k ? Blocks.BASALT.defaultBlockState()
                    : Blocks.COARSE_DIRT.defaultBlockState();
        }
        if (!soil) {
            return null;
        }
        // Returning null ends the column, so already coarse ground gets no ash either.
        if (was.is(Blocks.COARSE_DIRT)) {
            return null; // already burned
        }
        float k = (float) ((r - plan.params.charRadius())
                / Math.max(1.0, plan.params.scorchRadius() - plan.params.charRadius()));
        // The coarse threshold falls from 0.85 at the char radius to 0.25 at the scorch radius,
        // for example 0.55 when k is 0.5. Any other soil, such as grass, becomes plain dirt.
        return n < 0.85f - 0.6f * k ? Blocks.COARSE_DIRT.defaultBlockState()
                : Blocks.DIRT.defaultBlockState();
    }
}
