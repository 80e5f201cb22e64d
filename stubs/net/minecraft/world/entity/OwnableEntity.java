// Stand-in for Minecraft: an entity that may have an owner (pets).
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();
}
