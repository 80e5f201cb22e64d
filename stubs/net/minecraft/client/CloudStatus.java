// Stand-in for Minecraft: the clouds option.
package net.minecraft.client;

public enum CloudStatus { OFF, FANCY }
