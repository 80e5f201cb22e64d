// Stand-in for NeoForge: a config spec built from defined values; no files, loading gives each value its default.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public final class ModConfigSpec implements IConfigSpec {
  private final List<ConfigValue<?>> values;
  private boolean loaded;

  private ModConfigSpec(List<ConfigValue<?>> values) {
    this.values = values;
  }

  public boolean isLoaded() {
    return loaded;
  }

  /** Writes the config file in NeoForge; there are no files here, so values live in memory only. */
  public void save() {}

  @Override
  public void loadDefaults() {
    for (ConfigValue<?> value : values) {
      value.reset();
    }
    loaded = true;
  }

  public static class Builder {
    private final List<String> path = new ArrayList<>();
    private final Set<String> keys = new HashSet<>();
    private final List<ConfigValue<?>> values = new ArrayList<>();

    public Builder comment(String... lines) {
      return this;
    }

    public Builder push(String section) {
      path.add(section);
      return this;
    }

    public Builder pop() {
      if (path.isEmpty()) {
        throw new IllegalArgumentException("pop() without a matching push()");
      }
      path.remove(path.size() - 1);
      return this;
    }

    public BooleanValue define(String key, boolean defaultValue) {
      return add(key, new BooleanValue(defaultValue));
    }

    public IntValue defineInRange(String key, int defaultValue, int min, int max) {
      checkRange(key, defaultValue, min, max);
      return add(key, new IntValue(defaultValue));
    }

    public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
      checkRange(key, defaultValue, min, max);
      return add(key, new DoubleValue(defaultValue));
    }

    public <V extends Enum<V>> EnumValue<V> defineEnum(String key, V defaultValue) {
      return add(key, new EnumValue<>(defaultValue));
    }

    public <T> ConfigValue<List<? extends T>> defineList(
        String key, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
      if (!defaultValue.stream().allMatch(elementValidator)) {
        throw new IllegalArgumentException("Default of " + key + " has an invalid element: " + defaultValue);
      }
      return add(key, new ConfigValue<>(List.copyOf(defaultValue)));
    }

    public ModConfigSpec build() {
      if (!path.isEmpty()) {
        throw new IllegalStateException("build() with sections still pushed: " + path);
      }
      ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
      for (ConfigValue<?> value : values) {
        value.spec = spec;
      }
      return spec;
    }

    private <V extends ConfigValue<?>> V add(String key, V value) {
      String full = path.isEmpty() ? key : String.join(".", path) + "." + key;
      if (!keys.add(full)) {
        throw new IllegalArgumentException("Config value defined twice: " + full);
      }
      values.add(value);
      return value;
    }

    private static void checkRange(String key, double value, double min, double max) {
      if (min > max || value < min || value > max) {
        throw new IllegalArgumentException("Default of " + key + " (" + value + ") is outside " + min + ".." + max);
      }
    }
  }

  public static class ConfigValue<T> implements Supplier<T> {
    private final T defaultValue;
    private ModConfigSpec spec;
    private T value;

    ConfigValue(T defaultValue) {
      this.defaultValue = defaultValue;
    }

    @Override
    public T get() {
      checkLoaded();
      return value;
    }

    public void set(T value) {
      checkLoaded();
      this.value = value;
    }

    private void checkLoaded() {
      if (spec == null || !spec.loaded) {
        throw new IllegalStateException("Config value used before its config is loaded");
      }
    }

    void reset() {
      value = defaultValue;
    }
  }

  public static class BooleanValue extends ConfigValue<Boolean> {
    BooleanValue(boolean defaultValue) {
      super(defaultValue);
    }
  }

  public static class IntValue extends ConfigValue<Integer> {
    IntValue(int defaultValue) {
      super(defaultValue);
    }
  }

  public static class DoubleValue extends ConfigValue<Double> {
    DoubleValue(double defaultValue) {
      super(defaultValue);
    }
  }

  public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
    EnumValue(T defaultValue) {
      super(defaultValue);
    }
  }
}
