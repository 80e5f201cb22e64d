// Stand-in for NeoForge: a config specification a mod registers with its container.
package net.neoforged.fml.config;

public interface IConfigSpec {
  /** Stand-in only: there are no config files here, so loading sets every value to its default. */
  void loadDefaults();
}
