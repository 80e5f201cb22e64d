// Stand-in for Minecraft: the blocks the add-on names plus those the example's land is built from, with their tags.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    /**
     * Most blocks here are plain Block without properties, while Minecraft's grass block,
     * farmland, leaves, water and redstone blocks are subclasses carrying properties such as
     * snowy, moisture, distance, level, power or lit.
     */
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission()), BlockTags.REPLACEABLE);
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5f)), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1f)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of()), BlockTags.DIRT);
    public static final Block DIRT = register("dirt", new Block(Properties.of()), BlockTags.DIRT);
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of()), BlockTags.DIRT);
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of()));
    public static final Block FARMLAND = register("farmland", new Block(Properties.of()));
    public static final Block SAND = register("sand", new Block(Properties.of()), BlockTags.SAND);
    public static final Block GRAVEL = register("gravel", new Block(Properties.of()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().noCollission()), BlockTags.REPLACEABLE);
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of()), BlockTags.LOGS);
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().noOcclusion()), BlockTags.LEAVES);
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of()));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Properties.of().noCollission()));
    public static final Block GLASS = register("glass", new Block(Properties.of().noOcclusion()), BlockTags.IMPERMEABLE);
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(Properties.of()));
    public static final Block BLACKSTONE = register("blackstone", new Block(Properties.of()));
    public static final Block REDSTONE_WIRE = register("redstone_wire", new Block(Properties.of().noCollission()));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new Block(Properties.of()));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new Block(Properties.of().noCollission()));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", new Block(Properties.of().noCollission()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of()));

    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        // Tags are bound once, at registration; in Minecraft they come from data pack tag files
        // when those load.
        Registry.registerForHolder(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block).bindTags(List.of(tags));
        return block;
    }
}
