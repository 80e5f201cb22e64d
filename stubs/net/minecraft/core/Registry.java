// Stand-in for Minecraft: a registry of values by id (see MappedRegistry).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Null when absent. */
    T get(ResourceLocation id);

    /** Null when the value is not registered here. */
    ResourceLocation getKey(T value);

    /** The registered reference, or a direct holder for an unregistered value. */
    Holder<T> wrapAsHolder(T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registerForHolder(registry, id, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        // Any registry other than MappedRegistry fails this cast; Minecraft casts to a writable
        // registry interface.
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }
}
