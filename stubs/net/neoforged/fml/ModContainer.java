// Stand-in for NeoForge: a loaded mod's container; holds its configs and (stand-in only) loads them.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

public class ModContainer {
  private final List<ModConfig> configs = new ArrayList<>();

  public ModContainer(String modId) {}

  public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
    configs.add(new ModConfig(spec));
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
