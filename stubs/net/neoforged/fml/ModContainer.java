// Stand-in for NeoForge: a loaded mod's container; holds its configs and (stand-in only) loads them.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

public class ModContainer {
  private final String modId;
  private final List<ModConfig> configs = new ArrayList<>();

  public ModContainer(String modId) {
    this.modId = modId;
  }

  public String getModId() {
    return modId;
  }

  public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
    registerConfig(type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
  }

  public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
    configs.add(new ModConfig(type, spec, this, fileName));
  }

  /** Stand-in only: loads every registered config's defaults, then posts ModConfigEvent.Loading for each. */
  public void loadConfigs(IEventBus modBus) {
    for (ModConfig config : configs) {
      config.getSpec().loadDefaults();
      modBus.post(new ModConfigEvent.Loading(config));
    }
  }

  /** Stand-in only: posts ModConfigEvent.Reloading for each registered config (values keep what set() stored). */
  public void reloadConfigs(IEventBus modBus) {
    for (ModConfig config : configs) {
      modBus.post(new ModConfigEvent.Reloading(config));
    }
  }
}
