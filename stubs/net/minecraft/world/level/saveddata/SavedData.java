// Stand-in for Minecraft: data a level keeps in its storage (in memory here), and the factory that makes or reads it.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    /** Writes the data into tag, as the world is saved; the factory's deserializer reads it back. */
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    /** Marks the data to be saved with the world; no files are written here, so nothing else follows. */
    public void setDirty() {}

    /** Makes new data, or reads saved data back. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }
}
