// Stand-in for NeoForge: fired on the game bus before and after the HUD is drawn.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
  /**
   * Ignores both arguments; NeoForge exposes them as getGuiGraphics() and getPartialTick().
   */
  protected RenderGuiEvent(GuiGraphics guiGraphics, DeltaTracker partialTick) {}

  public static class Pre extends RenderGuiEvent {
    public Pre(GuiGraphics guiGraphics, DeltaTracker partialTick) {
      super(guiGraphics, partialTick);
    }
  }

  public static class Post extends RenderGuiEvent {
    public Post(GuiGraphics guiGraphics, DeltaTracker partialTick) {
      super(guiGraphics, partialTick);
    }
  }
}
