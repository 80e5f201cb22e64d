/*
 * Keeps NoCooldown's casting flag in step with the lllil1ili method that takes a player, a
 * liii1iii1 and a Tuning. The head hook sets the flag, the return hook clears it, and SpellsMixin
 * reads it while the call runs.
 */
package dev.ss05.halley.compat.v1_6_1.mixin;

import cyou.rimuru.rimulib.mc1211.skill.Tuning;
import cyou.rimuru.shootingstardemo.mc1211.liii1iii1;

import dev.ss05.halley.NoCooldown;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bracket a star cast: {@link NoCooldown} is marked as casting for its span when it applies
 * to the player, and cleared when the cast returns.
 */
@Pseudo
@Mixin(targets = "cyou.rimuru.shootingstardemo.mc1211.lllil1ili", remap = false)
abstract class StarCastMixin {

    @Inject(method = "liiillli1l(Lnet/minecraft/server/level/ServerPlayer;Lcyou/rimuru/shootingstardemo/mc1211/liii1iii1;Lcyou/rimuru/rimulib/mc1211/skill/Tuning;)Z",
            at = @At("HEAD"), require = 0, remap = false)
    private static void ss05halley$free(ServerPlayer player, liii1iii1 skill, Tuning tuning,
                                        CallbackInfoReturnable<Boolean> cir) {
        // The flag is written on every entry, true or false, so a stale true from an earlier cast
        // is overwritten. A null player gives false.
        NoCooldown.casting(player != null && NoCooldown.appliesTo(player));
    }

    @Inject(method = "liiillli1l(Lnet/minecraft/server/level/ServerPlayer;Lcyou/rimuru/shootingstardemo/mc1211/liii1iii1;Lcyou/rimuru/rimulib/mc1211/skill/Tuning;)Z",
            at = @At("RETURN"), require = 0, remap = false)
    private static void ss05halley$done(ServerPlayer player, liii1iii1 skill, Tuning tuning,
                                        CallbackInfoReturnable<Boolean> cir) {
        // The flag is cleared only at RETURN, so a cast that throws leaves it set until the next
        // entry resets it.
        NoCooldown.casting(false);
    }
}
