// Stand-in for Minecraft: a small plant (grass, flowers).
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock(Properties properties) {
        super(properties);
    }
}
