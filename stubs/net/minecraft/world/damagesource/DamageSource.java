// Stand-in for Minecraft: one instance of damage: its type.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;

    /**
     * Both entities are dropped, whereas Minecraft's DamageSource keeps them for getEntity and
     * getDirectEntity.
     */
    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }

    public String getMsgId() { return type.value().msgId(); }

    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
