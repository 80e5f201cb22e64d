// Stand-in for Minecraft: a named key binding in a category.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    /**
     * Keeps none of its arguments, unlike Minecraft, which stores the name, key and category on
     * the mapping.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {}
}
