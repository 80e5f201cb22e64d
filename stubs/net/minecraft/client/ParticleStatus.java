// Stand-in for Minecraft: the particles option.
package net.minecraft.client;

public enum ParticleStatus { ALL, DECREASED }
