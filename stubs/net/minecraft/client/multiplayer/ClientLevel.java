// Stand-in for Minecraft: the client's level, one more view on the server level's blocks, entities and time; it counts particles added.
package net.minecraft.client.multiplayer;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final DimensionSpecialEffects effects = new DimensionSpecialEffects(192F);
    private int particles;

    /** Stand-in only: the integrated client's view of that server level. */
    public ClientLevel(ServerLevel server) {
        super(server, true);
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionSpecialEffects effects() {
        return effects;
    }

    /** 0 by day, up to 0.5 at midnight. */
    public float getStarBrightness(float partialTick) {
        double dayPart = ((getDayTime() % 24000L) + partialTick) / 24000.0 - 0.25;
        double dark = 1.0 - (Math.cos(dayPart * 2 * Math.PI) * 2.0 + 0.25);
        dark = Math.max(0, Math.min(1, dark));
        return (float) (dark * dark * 0.5);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {
        particles++;
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z,
                            double vx, double vy, double vz) {
        particles++;
    }

    /** Stand-in only: the particles added since the last call. */
    public int takeParticles() {
        int count = particles;
        particles = 0;
        return count;
    }
}
