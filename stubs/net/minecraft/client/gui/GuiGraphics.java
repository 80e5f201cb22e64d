// Stand-in for Minecraft: GUI drawing; draws nothing but records the text drawn this frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private static final List<String> TEXT = new ArrayList<>();

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public void flush() {}

    public void fill(int x0, int y0, int x1, int y1, int argb) {}

    public void fillGradient(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {}

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        TEXT.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    /** Stand-in only: the text drawn since the frame began, in order. */
    public static List<String> drawnText() {
        return List.copyOf(TEXT);
    }

    /** Stand-in only: starts a frame's record of text. */
    public static void newFrame() {
        TEXT.clear();
    }
}
