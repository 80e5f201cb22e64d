// Stand-in for Minecraft: 16x16x16 block states of a chunk (null = air).
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    /** Local coordinates 0..15. */
    public BlockState getBlockState(int x, int y, int z) {
        BlockState s = states[index(x, y, z)];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** Local coordinates 0..15; returns the previous state. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = states[i];
        // Every air state is stored as null and read back as Blocks.AIR's default; Minecraft's
        // section keeps the exact state.
        BlockState now = state == null || state.isAir() ? null : state;
        states[i] = now;
        nonAir += (now != null ? 1 : 0) - (old != null ? 1 : 0);
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    public boolean hasOnlyAir() { return nonAir == 0; }

    /** Whether any block here (air included) matches. */
    public boolean maybeHas(Predicate<BlockState> test) {
        if (nonAir < states.length && test.test(Blocks.AIR.defaultBlockState())) return true;
        for (BlockState s : states) {
            if (s != null && test.test(s)) return true;
        }
        return false;
    }
}
