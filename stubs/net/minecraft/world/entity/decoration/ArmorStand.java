// Stand-in for Minecraft: an armor stand.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level, double x, double y, double z) {
        super(level, "minecraft:armor_stand", 20f);
        width = 0.5f;
        height = 1.975f;
        setPos(x, y, z);
    }
}
