/*
 * Decides which block states strikes must leave alone, and collects them chunk by chunk. is()
 * accepts bedrock or any block in the tag. scan() walks a chunk's sections and returns a map from
 * packed world position to state, creating the map only when the first match turns up.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.HalleyAddon;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Blocks no strike may change: bedrock, and whatever a data pack puts in the block tag
 * {@code shooting_star_addition:protected}.
 */
public final class Protected {
  public static final TagKey<Block> TAG = TagKey.create(Registries.BLOCK, HalleyAddon.id("protected"));

  private Protected() {}

  /**
   * Bedrock is always protected, whatever the tag holds.
   */
  public static boolean is(BlockState state) {
    return state.is(Blocks.BEDROCK) || state.is(TAG);
  }

  /**
   * The chunk's protected blocks, keyed by packed position, or null when it holds none. Sections
   * that cannot hold one are skipped unread.
   */
  public static @Nullable Long2ObjectMap<BlockState> scan(LevelChunk chunk) {
    // Created only on the first match, so a chunk without protected blocks costs no map and
    // returns null.
    Long2ObjectMap<BlockState> found = null;
    LevelChunkSection[] sections = chunk.getSections();
    // The chunk's lowest x and z turn section-local coordinates into world coordinates.
    int x0 = chunk.getPos().getMinBlockX();
    int z0 = chunk.getPos().getMinBlockZ();
    for (int i = 0; i < sections.length; i++) {
      LevelChunkSection section = sections[i];
      // maybeHas tests the section's palette, so a section whose palette holds no protected state
      // is skipped without reading its 4096 blocks.
      if (section == null || section.hasOnlyAir() || !section.maybeHas(Protected::is)) continue;
      // The section's Y shifted left by 4 is its lowest block y, so section -4 starts at y -64.
      int y0 = chunk.getSectionYFromSectionIndex(i) << 4;
      for (int y = 0; y < 16; y++) {
        for (int z = 0; z < 16; z++) {
          for (int x = 0; x < 16; x++) {
            BlockState state = section.getBlockState(x, y, z);
            // The palette check may pass a section that still holds no protected block here, so
            // each state is tested again.
            if (!is(state)) continue;
            if (found == null) found = new Long2ObjectOpenHashMap<>();
            // Keys are world positions packed by BlockPos.asLong, matching packed BlockPos values
            // for the same blocks.
            found.put(BlockPos.asLong(x0 + x, y0 + y, z0 + z), state);
          }
        }
      }
    }
    return found;
  }
}
