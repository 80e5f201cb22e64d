// Stand-in for NeoForge: fired on the game bus at the start and end of each frame.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
  /**
   * Ignores the tracker; NeoForge exposes it through getPartialTick().
   */
  protected RenderFrameEvent(DeltaTracker partialTick) {}

  public static class Pre extends RenderFrameEvent {
    public Pre(DeltaTracker partialTick) {
      super(partialTick);
    }
  }

  public static class Post extends RenderFrameEvent {
    public Post(DeltaTracker partialTick) {
      super(partialTick);
    }
  }
}
