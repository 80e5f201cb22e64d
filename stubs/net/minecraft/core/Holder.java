// Stand-in for Minecraft: a handle on a value, bound to its registry key and tags when registered.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }

    default boolean is(TagKey<T> tag) { return false; }

    /**
     * A lambda compares by identity; Minecraft's direct holder is a record equal by value.
     */
    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A registered entry: its key, value and tags. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() { return value; }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        /** Stand-in: tag membership is bound where the entry is registered (e.g. Blocks). */
        public void bindTags(Collection<TagKey<T>> more) { tags.addAll(more); }

        @Override public String toString() { return "Reference{" + key.location() + "}"; }
    }
}
