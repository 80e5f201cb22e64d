// Stand-in for Minecraft: the video options the add-on reads (all particles, 12 chunks, fancy clouds).
package net.minecraft.client;

public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public int getEffectiveRenderDistance() {
        return 12;
    }

    public CloudStatus getCloudsType() {
        return CloudStatus.FANCY;
    }
}
