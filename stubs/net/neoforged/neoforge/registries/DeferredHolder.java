// Stand-in for NeoForge: a registry entry's holder; makes its value on the first get() and keeps it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
  private final DeferredRegister<R> owner;
  private final ResourceLocation id;
  private final Supplier<? extends T> maker;
  private T value;

  protected DeferredHolder(DeferredRegister<R> owner, ResourceLocation id, Supplier<? extends T> maker) {
    this.owner = owner;
    this.id = id;
    this.maker = maker;
  }

  @Override
  public synchronized T get() {
    if (value == null) {
      // This stub makes the value on the first get(), whereas NeoForge makes it while its registry
      // event runs.
      value = owner.bind(id, maker);
    }
    return value;
  }

  public ResourceLocation getId() {
    return id;
  }
}
