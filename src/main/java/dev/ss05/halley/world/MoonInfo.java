/*
 * Builds Luna's display title from its codename, a middle dot and the name.
 */
package dev.ss05.halley.world;

/** What Luna is called. */
public final class MoonInfo {
  private MoonInfo() {}

  /** The codename, then the name, e.g. "SA-02 · Luna". */
  public static String title() {
    return Codenames.LUNA + " \u00b7 Luna";
  }
}
