// Stand-in for Minecraft: a creature (the example spawns these with a kind and a max health).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(Level level, String typeId, float maxHealth) {
        super(level, typeId, maxHealth);
    }
}
