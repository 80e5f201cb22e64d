/*
 * Holds, on the client, the two policy flags a server last sent. received stores both flags, and
 * reset() sets both back to false when the player leaves that server.
 */
package dev.ss05.halley.net;

/**
 * The server's No Cooldown policy as last received, on the client. Off until the server says
 * otherwise, and again after reset().
 */
public final class ServerSettings {
  /**
   * volatile, so a write made by received() is seen by any thread that later calls noCooldown() or
   * survival(), without locking.
   */
  private static volatile boolean noCooldown;
  private static volatile boolean survival;

  private ServerSettings() {}

  /**
   * Package-private, so only code in this package can set the policy.
   */
  static void received(boolean noCooldown, boolean survival) {
    ServerSettings.noCooldown = noCooldown;
    ServerSettings.survival = survival;
  }

  /** Whether the server lets players switch No Cooldown on. */
  public static boolean noCooldown() {
    return noCooldown;
  }

  /** Whether it also works in survival and adventure there. */
  public static boolean survival() {
    return survival;
  }

  /** Forget the last server's policy, on leaving it. */
  public static void reset() {
    noCooldown = false;
    survival = false;
  }
}
