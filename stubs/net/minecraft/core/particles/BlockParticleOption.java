// Stand-in for Minecraft: block-textured particle options.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    /**
     * Both arguments are dropped; Minecraft keeps them.
     */
    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {}
}
