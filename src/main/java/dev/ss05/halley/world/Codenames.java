package dev.ss05.halley.world;

/** The designations the addon gives its stars. */
public final class Codenames {
  /**
   * Compile-time constants are copied into the classes that use them; those need rebuilding when a
   * value changes.
   */
  public static final String HALLEY = "SA-01";
  public static final String LUNA = "SA-02";

  public static final String PROXIMA = "SA-04";

  public static final String CONVERGENCE = "SA-00";

  private Codenames() {}
}
