/*
 * Wraps two HUD render methods of ii11lil11i, each taking GuiGraphics and a partial tick, and one
 * PoseStack method, all through StarClientBridge. At the head of a HUD render the bridge is
 * narrowed to the newest HUDs. At return the film HUD is drawn and all HUDs are brought back, so
 * the narrowing lasts for that one render. The PoseStack method is skipped for as long as the
 * bridge holds the shake.
 */
package dev.ss05.halley.compat.v1_6_1.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ss05.halley.compat.v1_6_1.client.StarClientBridge;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "cyou.rimuru.shootingstardemo.mc1211.ii11lil11i", remap = false)
abstract class FxManagerMixin {

    /**
     * Limit the HUD render to the newest HUDs; on return, draw the film HUD and bring all
     * HUDs back.
     */
    @Inject(method = {"liiillli1l(Lnet/minecraft/client/gui/GuiGraphics;F)V",
                    "i1Ii11l(Lnet/minecraft/client/gui/GuiGraphics;F)V"},
            at = @At("HEAD"), require = 0, remap = false)
    private static void ss05halley$newestOnly(GuiGraphics g, float partialTick, CallbackInfo ci) {
        StarClientBridge.newestHudsOnly();
    }

    @Inject(method = {"liiillli1l(Lnet/minecraft/client/gui/GuiGraphics;F)V",
                    "i1Ii11l(Lnet/minecraft/client/gui/GuiGraphics;F)V"},
            at = @At("RETURN"), require = 0, remap = false)
    private static void ss05halley$filmHud(GuiGraphics g, float partialTick, CallbackInfo ci) {
        StarClientBridge.renderFilmHud(g, partialTick);
    }

    /**
     * RETURN hooks run only on a normal return. If the render throws, allHuds is not called and
     * the bridge stays limited to the newest HUDs.
     */
    @Inject(method = {"liiillli1l(Lnet/minecraft/client/gui/GuiGraphics;F)V",
                    "i1Ii11l(Lnet/minecraft/client/gui/GuiGraphics;F)V"},
            at = @At("RETURN"), require = 0, remap = false)
    private static void ss05halley$allBack(GuiGraphics g, float partialTick, CallbackInfo ci) {
        StarClientBridge.allHuds();
    }

    /**
     * Skip this screen-shake call while the bridge holds the shake.
     */
    @Inject(method = "liiillli1l(Lcom/mojang/blaze3d/vertex/PoseStack;F)V",
            at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void ss05halley$convergenceShake(PoseStack pose, float partialTick, CallbackInfo ci) {
        if (StarClientBridge.holdShake()) ci.cancel();
    }
}
