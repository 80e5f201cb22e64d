// Stand-in for Minecraft: makes damage sources; any damage type key is accepted and registered on first use.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    private final MappedRegistry<DamageType> types = new MappedRegistry<>(Registries.DAMAGE_TYPE);

    private synchronized Holder<DamageType> type(ResourceKey<DamageType> key) {
        // The message id is the key's path, so on_fire gives on_fire, whereas Minecraft's on_fire
        // type has onFire.
        return types.getHolder(key).orElseGet(() -> types.register(key, new DamageType(key.location().getPath())));
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(type(key)); }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(type(key), entity); }

    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }

    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }

    public DamageSource magic() { return source(DamageTypes.MAGIC); }
}
