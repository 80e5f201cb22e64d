// Stand-in for Minecraft: a dropped item (no item stack here).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public ItemEntity(Level level, double x, double y, double z) {
        super(level, "minecraft:item");
        width = 0.25f;
        height = 0.25f;
        setPos(x, y, z);
    }
}
