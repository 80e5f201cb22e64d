// Stand-in for Minecraft: a kind of damage (its message id).
package net.minecraft.world.damagesource;

/**
 * Keeps only the message id; Minecraft's damage type also has scaling, exhaustion and effects.
 */
public record DamageType(String msgId) {
}
