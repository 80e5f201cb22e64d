// Stand-in for Minecraft: registry lookups; only the Provider type that saved data is handed.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
