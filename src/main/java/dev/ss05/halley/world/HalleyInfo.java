/*
 * Builds Halley's display title from its codename, a middle dot and the name.
 */
package dev.ss05.halley.world;

/** What Halley is called. */
public final class HalleyInfo {
  private HalleyInfo() {}

  /** The codename, then the name, e.g. "SA-01 · Halley". */
  public static String title() {
    return Codenames.HALLEY + " \u00b7 Halley";
  }
}
