// Stand-in for RimuLib: how a strike and a hit hurt: their damage types, force-kill and the cap on one hit.
package cyou.rimuru.rimulib.mc1211.erase;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public final class ErasePolicy {

    final ResourceKey<DamageType> strike;
    final ResourceKey<DamageType> hit;
    final boolean forceKill;
    final float maxDamage;

    private ErasePolicy(ResourceKey<DamageType> strike, ResourceKey<DamageType> hit, boolean forceKill, float maxDamage) {
        this.strike = strike;
        this.hit = hit;
        this.forceKill = forceKill;
        this.maxDamage = maxDamage;
    }

    /** Strikes and hits of these damage types; strikes kill outright and hits have no cap. */
    public static ErasePolicy unmake(ResourceKey<DamageType> strike, ResourceKey<DamageType> hit) {
        return new ErasePolicy(strike, hit, true, Float.POSITIVE_INFINITY);
    }

    /** The same policy with force-kill and the cap on one hit set. */
    public ErasePolicy forceKill(boolean forceKill, float maxDamage) {
        return new ErasePolicy(strike, hit, forceKill, maxDamage);
    }
}
