// Stand-in for NeoForge: fired on the game bus while a screen is open (drawn, key pressed).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
  private final Screen screen;

  protected ScreenEvent(Screen screen) {
    this.screen = screen;
  }

  public Screen getScreen() {
    return screen;
  }

  public abstract static class Render extends ScreenEvent {
    private final GuiGraphics guiGraphics;

    /**
     * Drops partialTick, which NeoForge's Render exposes through getPartialTick().
     */
    protected Render(Screen screen, GuiGraphics guiGraphics, float partialTick) {
      super(screen);
      this.guiGraphics = guiGraphics;
    }

    public GuiGraphics getGuiGraphics() {
      return guiGraphics;
    }

    /** After the screen has drawn itself. */
    public static class Post extends Render {
      public Post(Screen screen, GuiGraphics guiGraphics, float partialTick) {
        super(screen, guiGraphics, partialTick);
      }
    }
  }

  public abstract static class KeyPressed extends ScreenEvent {
    private final int keyCode;

    /**
     * NeoForge's KeyPressed also carries the scan code and modifiers.
     */
    protected KeyPressed(Screen screen, int keyCode) {
      super(screen);
      this.keyCode = keyCode;
    }

    public int getKeyCode() {
      return keyCode;
    }

    /** Before the screen handles the key; cancelling it keeps the key from the screen. */
    public static class Pre extends KeyPressed implements ICancellableEvent {
      public Pre(Screen screen, int keyCode) {
        super(screen, keyCode);
      }
    }
  }
}
