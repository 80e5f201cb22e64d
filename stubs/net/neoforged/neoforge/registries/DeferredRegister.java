// Stand-in for NeoForge: a mod's list of registry entries; each value is made, and put in its registry, on its holder's first get().
package net.neoforged.neoforge.registries;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
  private final ResourceKey<? extends Registry<T>> registryKey;
  private final String modId;
  private final Set<String> names = new HashSet<>();
  private boolean registered;

  protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modId) {
    this.registryKey = registryKey;
    this.modId = modId;
  }

  public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String modId) {
    return new DeferredRegister<>(registryKey, modId);
  }

  public static Blocks createBlocks(String modId) {
    return new Blocks(modId);
  }

  public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> maker) {
    return register(name, id -> maker.get());
  }

  public <I extends T> DeferredHolder<T, I> register(String name, Function<ResourceLocation, ? extends I> maker) {
    // This stub refuses new entries as soon as register(IEventBus) is called, whereas NeoForge
    // accepts them until its registry event has fired.
    if (registered) {
      throw new IllegalStateException("Cannot add " + name + " to " + registryKey + " after register(IEventBus)");
    }
    if (!names.add(name)) {
      throw new IllegalArgumentException("Duplicate registration " + modId + ":" + name);
    }
    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modId, name);
    return createHolder(id, () -> maker.apply(id));
  }

  /** Ties this register to the mod bus; until then its holders' get() throws, as unbound NeoForge holders do. */
  public void register(IEventBus modBus) {
    // This stub only sets a flag, whereas NeoForge adds listeners to the mod bus so every entry is
    // made and registered during its registry event; here an entry is made and registered only
    // when its holder's get() is called.
    registered = true;
  }

  protected <I extends T> DeferredHolder<T, I> createHolder(ResourceLocation id, Supplier<? extends I> maker) {
    return new DeferredHolder<>(this, id, maker);
  }

  // Makes a holder's value and puts it in the built-in registry of that key, when there is one.
  <I extends T> I bind(ResourceLocation id, Supplier<? extends I> maker) {
    if (!registered) {
      throw new IllegalStateException("Trying to access unbound value: " + id);
    }
    I value = maker.get();
    @SuppressWarnings("unchecked")
    Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(registryKey.location());
    if (registry != null) {
      Registry.register(registry, id, value);
    }
    return value;
  }

  public static class Blocks extends DeferredRegister<Block> {
    protected Blocks(String modId) {
      super(Registries.BLOCK, modId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> maker) {
      return (DeferredBlock<B>) super.register(name, maker);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <B extends Block> DeferredBlock<B> register(String name, Function<ResourceLocation, ? extends B> maker) {
      return (DeferredBlock<B>) super.register(name, maker);
    }

    public <B extends Block> DeferredBlock<B> registerBlock(
        String name, Function<BlockBehaviour.Properties, ? extends B> maker, BlockBehaviour.Properties properties) {
      return register(name, () -> maker.apply(properties));
    }

    public DeferredBlock<Block> registerSimpleBlock(String name, BlockBehaviour.Properties properties) {
      return registerBlock(name, Block::new, properties);
    }

    @Override
    protected <I extends Block> DeferredHolder<Block, I> createHolder(ResourceLocation id, Supplier<? extends I> maker) {
      return new DeferredBlock<>(this, id, maker);
    }
  }
}
