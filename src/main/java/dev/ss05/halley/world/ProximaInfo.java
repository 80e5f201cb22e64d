/*
 * Builds Proxima's display title from its codename, a middle dot and the name.
 */
package dev.ss05.halley.world;

/** What Proxima is called. */
public final class ProximaInfo {
  private ProximaInfo() {}

  /** The codename, then the name, e.g. "SA-04 · Proxima". */
  public static String title() {
    return Codenames.PROXIMA + " \u00b7 Proxima";
  }
}
