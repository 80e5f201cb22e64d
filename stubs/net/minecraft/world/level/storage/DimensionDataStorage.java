// Stand-in for Minecraft: a level's saved data by name, kept in memory (no files): a new level starts with none.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    /** The data under name, made by the factory the first time it is asked for. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // Never calls the deserializer; Minecraft first reads a saved file through it.
        return (T) cache.computeIfAbsent(name, n -> factory.constructor().get());
    }
}
