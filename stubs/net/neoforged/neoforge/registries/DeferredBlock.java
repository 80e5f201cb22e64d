// Stand-in for NeoForge: the holder of a registered block.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<B extends Block> extends DeferredHolder<Block, B> {
  protected DeferredBlock(DeferredRegister<Block> owner, ResourceLocation id, Supplier<? extends B> maker) {
    super(owner, id, maker);
  }
}
