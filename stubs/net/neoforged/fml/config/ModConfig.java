// Stand-in for NeoForge: one registered config of a mod (its spec and its file's name).
package net.neoforged.fml.config;

public final class ModConfig {
  public enum Type {
    COMMON,
    /**
     * NeoForge also has SERVER and STARTUP.
     */
    CLIENT
  }

  private final IConfigSpec spec;
  private final String fileName;

  public ModConfig(IConfigSpec spec, String fileName) {
    this.spec = spec;
    this.fileName = fileName;
  }

  public IConfigSpec getSpec() {
    return spec;
  }

  public String getFileName() {
    return fileName;
  }
}
