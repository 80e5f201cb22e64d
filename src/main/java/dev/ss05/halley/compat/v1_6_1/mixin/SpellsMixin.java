/*
 * Hooks two static lookups on i11i1ii111 at their head. The first takes a liii1iii1 and a caster
 * UUID and returns null while NoCooldown.casting() is set. The second takes a player, range and
 * drop and returns a Vec3; it returns StrikeAim.at() instead whenever that is non-null. In every
 * other case the original method computes the result.
 */
package dev.ss05.halley.compat.v1_6_1.mixin;

import cyou.rimuru.shootingstardemo.mc1211.lii11i1li;
import cyou.rimuru.shootingstardemo.mc1211.liii1iii1;

import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.compat.v1_6_1.StrikeAim;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "cyou.rimuru.shootingstardemo.mc1211.i11i1ii111", remap = false)
abstract class SpellsMixin {

    /** While a no-cooldown cast runs, report no running instance. */
    @Inject(method = "liiillli1l(Lcyou/rimuru/shootingstardemo/mc1211/liii1iii1;Ljava/util/UUID;)Lcyou/rimuru/shootingstardemo/mc1211/lii11i1li;",
            at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void ss05halley$noneRunning(liii1iii1 skill, UUID caster, CallbackInfoReturnable<lii11i1li> cir) {
        // The flag is set by StarCastMixin for the span of a cast, so only lookups made during
        // that call are changed.
        if (NoCooldown.casting()) cir.setReturnValue(null);
    }

    /** Aim at the struck position when one is set. */
    @Inject(method = "liiillli1l(Lnet/minecraft/server/level/ServerPlayer;DD)Lnet/minecraft/world/phys/Vec3;",
            at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void ss05halley$aim(ServerPlayer player, double range, double drop,
                                       CallbackInfoReturnable<Vec3> cir) {
        Vec3 struck = StrikeAim.at();
        // With no struck position the original method runs with range and drop unchanged.
        if (struck != null) cir.setReturnValue(struck);
    }
}
