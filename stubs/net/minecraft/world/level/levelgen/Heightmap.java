// Stand-in for Minecraft: heightmap kinds; heights are computed from the blocks (see ChunkAccess.getHeight).
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        /**
         * There are only three kinds here; Minecraft also has OCEAN_FLOOR and the worldgen kinds
         * WORLD_SURFACE_WG and OCEAN_FLOOR_WG.
         */
        WORLD_SURFACE(s -> !s.isAir()),
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        /** Whether a block counts as the top of a column for this kind. */
        public Predicate<BlockState> isOpaque() { return counts; }
    }
}
