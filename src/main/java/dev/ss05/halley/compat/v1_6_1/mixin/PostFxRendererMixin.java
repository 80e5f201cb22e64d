/*
 * One hook at the head of PostFxRenderer.render writes the ScreenFx passed in, driven by
 * StarClientBridge.shakeOff().
 */
package dev.ss05.halley.compat.v1_6_1.mixin;

import cyou.rimuru.rimulib.mc1211.client.render.ScreenFx;

import dev.ss05.halley.compat.v1_6_1.client.StarClientBridge;

import java.util.List;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Zero the screen shake before the post passes render while the bridge turns shake off.
 */
@Pseudo
@Mixin(targets = "cyou.rimuru.rimulib.mc1211.client.render.PostFxRenderer", remap = false)
abstract class PostFxRendererMixin {

    @Inject(method = "render(Ljava/util/List;Lcyou/rimuru/rimulib/mc1211/client/render/ScreenFx;"
                    + "Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;F)V",
            at = @At("HEAD"), require = 0, remap = false)
    private void ss05halley$noJitter(List<?> passes, ScreenFx screen, Matrix4f projection, Matrix4f view,
                                     float partialTick, CallbackInfo ci) {
        // The zero is written and never restored here, so it stays on the ScreenFx object after
        // render returns until something else sets shake again.
        if (StarClientBridge.shakeOff()) screen.shake = 0;
    }
}
