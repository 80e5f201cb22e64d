// Stand-in for Minecraft: the chat colours and formats (only named here; text is printed plain).
package net.minecraft;

public enum ChatFormatting {
    GOLD, RED, YELLOW, BOLD
}
