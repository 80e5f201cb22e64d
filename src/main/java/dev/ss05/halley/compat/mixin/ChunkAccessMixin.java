/*
 * Mixin accessor that exposes a chunk's pending block-entity data map, keyed by position, without
 * reflection.
 */
package dev.ss05.halley.compat.mixin;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChunkAccess.class)
public interface ChunkAccessMixin {

    @Accessor("pendingBlockEntities")
    Map<BlockPos, CompoundTag> ss05halley$pendingBlockEntities();
}
