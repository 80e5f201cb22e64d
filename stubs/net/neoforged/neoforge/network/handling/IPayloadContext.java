// Stand-in for NeoForge: what a payload handler is told (the player; queued work runs at once here).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

/**
 * NeoForge's also offers reply() and disconnect().
 */
public interface IPayloadContext {
  CompletableFuture<Void> enqueueWork(Runnable work);

  /** The receiving client's player, or on the server the player who sent it. */
  Player player();
}
