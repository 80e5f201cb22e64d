// Stand-in for Minecraft: a living entity: health, hurt/kill/death, timed effects (resistance, fire resistance,
// slow falling honoured), and fire damage.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final float maxHealth;
    private float health;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();

    protected LivingEntity(Level level, String typeId, float maxHealth) {
        super(level, typeId);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, maxHealth)); }

    public float getMaxHealth() { return maxHealth; }

    public boolean isAlive() { return !isRemoved() && health > 0; }

    public boolean isInvulnerableTo(DamageSource source) { return false; }

    /** Resistance takes 20% per level; fire resistance blocks fire damage. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || isInvulnerableTo(source)) return false;
        if (source.is(DamageTypes.ON_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypes.GENERIC_KILL)) {
            amount *= Math.max(0f, 1f - 0.2f * (resistance.getAmplifier() + 1));
        }
        if (amount <= 0) return false;
        // There is no hurt cooldown here, whereas Minecraft ignores a hit in the half-second after
        // the last one unless it is larger, and then deals only the difference.
        setHealth(health - amount);
        if (health <= 0) die(source);
        return true;
    }

    public void kill() { hurt(level().damageSources().genericKill(), Float.MAX_VALUE); }

    /** A dead creature leaves the world. */
    protected void die(DamageSource source) { discard(); }

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }

    public Collection<MobEffectInstance> getActiveEffects() { return List.copyOf(activeEffects.values()); }

    @Override protected double getGravity() { return hasEffect(MobEffects.SLOW_FALLING) && getDeltaMovement().y <= 0 ? 0.01 : 0.08; }

    @Override public void tick() {
        super.tick();
        activeEffects.values().removeIf(e -> !e.tickDownDuration());
        if (isOnFire()) {
            boolean resists = hasEffect(MobEffects.FIRE_RESISTANCE);
            if (!resists && getRemainingFireTicks() % 20 == 0) hurt(level().damageSources().onFire(), 1f);
            setRemainingFireTicks(Math.max(0, getRemainingFireTicks() - (resists ? 4 : 1)));
        }
    }
}
