// Stand-in for Minecraft: the fluids (no flowing variants).
package net.minecraft.world.level.material;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public class Fluids {
    public static final Fluid EMPTY = new Fluid();
    public static final Fluid WATER = new Fluid();

    static {
        // Registered after the fields are set, so Blocks may read them while the registries bootstrap.
        register("empty", EMPTY, List.of());
        register("water", WATER, List.of(FluidTags.WATER));
    }

    private static void register(String name, Fluid fluid, List<TagKey<Fluid>> tags) {
        // Tags are bound here at registration; Minecraft binds them from loaded data packs.
        Registry.registerForHolder(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid).bindTags(tags);
    }
}
