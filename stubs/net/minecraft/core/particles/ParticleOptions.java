// Stand-in for Minecraft: what a particle is (its type plus options).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
