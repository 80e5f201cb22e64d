// Stand-in for Minecraft: an NBT compound: named values (stored block entity data, saved data).
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    /** Returns the tag it replaced, or null. */
    public Tag put(String key, Tag tag) { return values.put(key, tag) instanceof Tag old ? old : null; }

    public void putDouble(String key, double value) { values.put(key, value); }

    public void putLong(String key, long value) { values.put(key, value); }

    /** 0 when missing or not a double. */
    public double getDouble(String key) { return values.get(key) instanceof Double d ? d : 0; }

    /** 0 when missing or not a long. */
    public long getLong(String key) { return values.get(key) instanceof Long l ? l : 0; }

    /** An empty list when missing or not a list (every list here holds compounds). */
    public ListTag getList(String key, int type) { return values.get(key) instanceof ListTag list ? list : new ListTag(); }
}
