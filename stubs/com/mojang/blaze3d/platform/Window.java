// Stand-in for Minecraft: the game window, a fixed 1920x1080 at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    public int getWidth() {
        return 1920;
    }

    public int getHeight() {
        return 1080;
    }

    public double getGuiScale() {
        return 2;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(getWidth() / getGuiScale());
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(getHeight() / getGuiScale());
    }
}
