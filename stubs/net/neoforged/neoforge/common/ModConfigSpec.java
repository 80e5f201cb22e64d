// Stand-in for NeoForge: a config spec built from defined values; loading takes each from the file read, checked as
// the spec defines it, or its default.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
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

  /** Writes the config file in NeoForge; here files are only read, so values set live in memory only. */
  public void save() {}

  @Override
  public void load(UnmodifiableConfig file) {
    for (ConfigValue<?> value : values) {
      value.load(file);
    }
    loaded = true;
  }

  public static class Builder {
    private final List<String> path = new ArrayList<>();
    private final Set<String> keys = new HashSet<>();
    private final List<ConfigValue<?>> values = new ArrayList<>();

    /**
     * Ignores the lines; NeoForge writes them into the config file above the next value.
     */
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
      return add(key, new IntValue(defaultValue, min, max));
    }

    public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
      checkRange(key, defaultValue, min, max);
      return add(key, new DoubleValue(defaultValue, min, max));
    }

    public <V extends Enum<V>> EnumValue<V> defineEnum(String key, V defaultValue) {
      return add(key, new EnumValue<>(defaultValue));
    }

    public <T> ConfigValue<List<? extends T>> defineList(
        String key, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
      if (!defaultValue.stream().allMatch(elementValidator)) {
        throw new IllegalArgumentException("Default of " + key + " has an invalid element: " + defaultValue);
      }
      return add(key, new ConfigValue<>(List.copyOf(defaultValue), read -> read instanceof List<?> list
          && list.stream().allMatch(elementValidator) ? List.copyOf((List<? extends T>) list) : null));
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
      value.path = full;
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
    /** The value read as this spec's, or null where its check refuses it. */
    private final Function<Object, T> check;
    String path;
    private ModConfigSpec spec;
    private T value;

    ConfigValue(T defaultValue, Function<Object, T> check) {
      this.defaultValue = defaultValue;
      this.check = check;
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

    void load(UnmodifiableConfig file) {
      Object read = file.get(path);
      T checked = read == null ? null : check.apply(read);
      value = checked == null ? defaultValue : checked;
    }
  }

  public static class BooleanValue extends ConfigValue<Boolean> {
    BooleanValue(boolean defaultValue) {
      super(defaultValue, read -> read instanceof Boolean b ? b : null);
    }
  }

  public static class IntValue extends ConfigValue<Integer> {
    IntValue(int defaultValue, int min, int max) {
      // An out-of-range number falls back to the default here; NeoForge's range correction clamps
      // it to the nearest bound.
      super(defaultValue, read -> read instanceof Integer i && i >= min && i <= max ? i : null);
    }
  }

  public static class DoubleValue extends ConfigValue<Double> {
    DoubleValue(double defaultValue, double min, double max) {
      super(defaultValue, read -> read instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
          ? n.doubleValue() : null);
    }
  }

  public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
    EnumValue(T defaultValue) {
      super(defaultValue, read -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
          .filter(c -> read instanceof String s && c.name().equalsIgnoreCase(s)).findFirst().orElse(null));
    }
  }
}
