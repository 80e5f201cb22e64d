// Stand-in for NeoForge: the side this process runs on, always the client (integrated server beside it).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
  public static final Dist dist = Dist.CLIENT;

  private FMLEnvironment() {}
}
