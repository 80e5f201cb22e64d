/*
 * Adds a TAIL hook to WhiteSpace.commit that calls the shadowed leave() when
 * HalleyClientConfig.closeMenuOnPick() is true.
 */
package dev.ss05.halley.compat.v1_6_1.mixin;

import cyou.rimuru.rimulib.mc1211.skill.Skill;

import dev.ss05.halley.client.HalleyClientConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Leave the menu right after a pick when the client config asks for it. */
@Pseudo
@Mixin(targets = "cyou.rimuru.rimulib.mc1211.client.magic.WhiteSpace", remap = false)
abstract class WhiteSpaceMixin {

    /**
     * Mixin binds calls to this stub to the real WhiteSpace.leave when it applies, so the
     * AssertionError fires only if the stub body itself ever ran.
     */
    @Shadow(remap = false)
    static void leave() {
        throw new AssertionError();
    }

    @Inject(method = "commit(Lcyou/rimuru/rimulib/mc1211/skill/Skill;Ljava/lang/String;)V",
            at = @At("TAIL"), require = 0, remap = false)
    private static void ss05halley$closeOnPick(Skill skill, String memberId, CallbackInfo ci) {
        // TAIL means leave runs after commit has finished its own work with the picked skill and
        // memberId.
        if (HalleyClientConfig.closeMenuOnPick()) leave();
    }
}
