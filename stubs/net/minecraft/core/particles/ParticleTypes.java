// Stand-in for Minecraft: the particle types the add-on names.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these types are registered here, and unlike Minecraft's, none of them carries a codec or
 * stream codec.
 */
public class ParticleTypes {
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("campfire_cosy_smoke");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType WHITE_ASH = simple("white_ash");
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>());

    private static SimpleParticleType simple(String name) { return register(name, new SimpleParticleType()); }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
