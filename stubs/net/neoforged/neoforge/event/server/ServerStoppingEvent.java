// Stand-in for NeoForge: fired on the game bus as the server begins to stop.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
  public ServerStoppingEvent(MinecraftServer server) {
    super(server);
  }
}
