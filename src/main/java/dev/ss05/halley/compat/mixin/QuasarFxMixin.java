/*
 * While FilmView.filmPlaying is set, makes the targeted class's filmWeight return zero and skips
 * its body. Otherwise the method runs as normal. Pseudo, require = 0 and remap = false let loading
 * continue when that class or method is absent.
 */
package dev.ss05.halley.compat.mixin;

import dev.ss05.halley.client.FilmView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.ss21.quasar.mc1211.client.QuasarFx", remap = false)
abstract class QuasarFxMixin {

    @Inject(method = "filmWeight()F", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void ss05halley$notFilmed(CallbackInfoReturnable<Float> cir) {
        if (FilmView.filmPlaying) {
            cir.setReturnValue(0f);
        }
    }
}
