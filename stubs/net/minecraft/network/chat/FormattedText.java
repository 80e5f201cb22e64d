// Stand-in for Minecraft: text whose plain string can be read (what Font measures).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
