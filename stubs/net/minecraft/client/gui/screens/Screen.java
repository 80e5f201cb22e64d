// Stand-in for Minecraft: the base of a menu screen: its title and font, drawing and keys.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Font font;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Minecraft.setScreen when the screen is shown. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.font = minecraft.font;
        init();
    }

    protected void init() {}

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** Called by Minecraft.setScreen when another screen (or none) replaces this one. */
    public void removed() {}
}
