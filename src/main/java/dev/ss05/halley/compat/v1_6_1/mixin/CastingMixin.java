/*
 * Hooks two static cast methods of ll1i111l11 at their head. The one-argument overload clears the
 * caster's cooldowns when NoCooldown applies to them. The eight-argument overload does the same,
 * then passes power, damage multiplier and speed through Limits.hold for the skill at skillIndex
 * in the shooting_star_demo set. If any of the three comes back different, the original call is
 * cancelled and replaced by a call with the held values, which passes through this same hook
 * again.
 */
package dev.ss05.halley.compat.v1_6_1.mixin;

import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.shootingstardemo.mc1211.ll1i111l11;

import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.compat.v1_6_1.Limits;
import dev.ss05.halley.compat.v1_6_1.TssLink;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "cyou.rimuru.shootingstardemo.mc1211.ll1i111l11", remap = false)
abstract class CastingMixin {

    /**
     * Clear the caster's cooldowns before the cast when no-cooldown applies to them.
     */
    @Inject(method = "liiillli1l(Lnet/minecraft/server/level/ServerPlayer;)V",
            at = @At("HEAD"), require = 0, remap = false)
    private static void ss05halley$noCooldown(ServerPlayer caster, CallbackInfo ci) {
        if (NoCooldown.appliesTo(caster)) {
            TssLink.clearCooldowns(caster);
        }
    }

    /**
     * Clear cooldowns for no-cooldown players, then hold the strike's tuning to the limits;
     * if anything changed, cancel and re-enter once with the held values.
     */
    @Inject(method = "liiillli1l(Lnet/minecraft/server/level/ServerPlayer;IFFFFZI)V",
            at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void ss05halley$limit(ServerPlayer player, int skillIndex, float power, float damageMultiplier,
            float speed, float size, boolean alternate, int variant, CallbackInfo ci) {
        // Cooldowns are cleared before the NaN check, so a no-cooldown player still gets them
        // cleared when the tuning is left alone.
        if (player != null && NoCooldown.appliesTo(player)) TssLink.clearCooldowns(player);
        // In Java NaN != NaN is true, so a NaN that hold handed back unchanged would still count
        // as a change and set off another cancel and re-entry.
        if (Float.isNaN(power) || Float.isNaN(damageMultiplier) || Float.isNaN(speed)) return;

        float[] held = Limits.hold(SkillSet.byIndex("shooting_star_demo", skillIndex), power, damageMultiplier, speed);
        float heldPower = held[0];
        float heldDamage = held[1];
        float heldSpeed = held[2];

        // The floats are compared exactly. For example, power 12.0 held to 10.0 cancels the call
        // and re-enters, while 8.0 held to 8.0 lets the original run.
        if (heldPower != power || heldDamage != damageMultiplier || heldSpeed != speed) {
            ci.cancel();
            ll1i111l11.liiillli1l(player, skillIndex, heldPower, heldDamage, heldSpeed, size, alternate, variant);
        }
    }
}
