// Stand-in for NeoForge: the ids of the mods present, set by the example.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
  private static final ModList INSTANCE = new ModList();
  private static Set<String> loaded = Set.of();

  private ModList() {}

  public static ModList get() {
    return INSTANCE;
  }

  /** Stand-in only: names the mods present (replaces any earlier list). */
  public static void setLoaded(String... modIds) {
    loaded = Set.of(modIds);
  }

  public boolean isLoaded(String modId) {
    return loaded.contains(modId);
  }
}
