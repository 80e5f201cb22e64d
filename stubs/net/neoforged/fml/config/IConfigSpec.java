// Stand-in for NeoForge: a config specification a mod registers with its container.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec {
  /** Stand-in only: sets every value from the config file read (empty where there is no file). */
  void load(UnmodifiableConfig file);
}
