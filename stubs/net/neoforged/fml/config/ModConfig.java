// Stand-in for NeoForge: one registered config of a mod (its spec).
package net.neoforged.fml.config;

public final class ModConfig {
  public enum Type {
    COMMON,
    CLIENT
  }

  private final IConfigSpec spec;

  public ModConfig(IConfigSpec spec) {
    this.spec = spec;
  }

  public IConfigSpec getSpec() {
    return spec;
  }
}
