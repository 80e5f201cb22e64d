// Stand-in for NeoForge: the physical side the game runs on.
package net.neoforged.api.distmarker;

public enum Dist {
  /**
   * NeoForge also has DEDICATED_SERVER.
   */
  CLIENT
}
