// Stand-in for Minecraft: coloured dust particle options.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    /**
     * Colour and scale are dropped; Minecraft keeps both.
     */
    public DustParticleOptions(Vector3f color, float scale) {}
}
