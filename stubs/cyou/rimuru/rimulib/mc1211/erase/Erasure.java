// Stand-in for RimuLib: a strike that kills its victim and a hit that hurts it.
package cyou.rimuru.rimulib.mc1211.erase;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

public final class Erasure {

    private Erasure() {}

    /**
     * Strikes {@code victim}: damage as great as its health (capped by the policy), and with force-kill
     * it dies whatever is left.
     */
    public static void strike(ErasePolicy policy, ServerLevel level, LivingEntity victim, ServerPlayer attacker) {
        if (!victim.isAlive()) return;
        float amount = Math.min(Math.max(victim.getHealth(), victim.getMaxHealth()), policy.maxDamage);
        victim.hurt(source(level, policy.strike, attacker), amount);
        if (policy.forceKill && victim.isAlive()) victim.kill();
    }

    /**
     * Hits {@code victim} for {@code floor} damage (capped by the policy); where the hurt was refused,
     * its health still drops by that much.
     */
    public static void hit(ErasePolicy policy, ServerLevel level, LivingEntity victim, ServerPlayer attacker, float floor) {
        if (!victim.isAlive() || !(floor > 0)) return;
        float amount = Math.min(floor, policy.maxDamage);
        float before = victim.getHealth();
        victim.hurt(source(level, policy.hit, attacker), amount);
        if (victim.isAlive() && victim.getHealth() > before - amount) {
            if (before - amount <= 0) victim.kill();
            else victim.setHealth(before - amount);
        }
    }

    private static DamageSource source(ServerLevel level, ResourceKey<DamageType> type, ServerPlayer attacker) {
        return level.damageSources().source(type, attacker);
    }
}
