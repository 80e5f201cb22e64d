// Stand-in for NeoForge: a loaded mod's container; holds its configs and (stand-in only) loads them.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import java.nio.file.Path;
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

  /** The file is NeoForge's default, {@code <mod id>-<type>.toml}. */
  public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
    configs.add(new ModConfig(spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
  }

  /**
   * Stand-in only: loads every registered config from its file in the game folder's config/ (only read; no file:
   * every value its default), then posts ModConfigEvent.Loading for each.
   */
  public void loadConfigs(IEventBus modBus, Path gameDirectory) {
    for (ModConfig config : configs) {
      Path file = gameDirectory.resolve("config").resolve(config.getFileName());
      config.getSpec().load(new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING));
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
