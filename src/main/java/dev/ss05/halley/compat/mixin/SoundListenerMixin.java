/*
 * While FilmView.holdListener is set, cancels SoundManager.updateSource at its start, so the
 * camera update is skipped for that call. require = 0 keeps loading going if the method isn't
 * found.
 */
package dev.ss05.halley.compat.mixin;

import dev.ss05.halley.client.FilmView;

import net.minecraft.client.Camera;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SoundManager.class)
abstract class SoundListenerMixin {

    @Inject(method = "updateSource", at = @At("HEAD"), cancellable = true, require = 0)
    private void ss05halley$holdListener(Camera camera, CallbackInfo ci) {
        if (FilmView.holdListener) ci.cancel();
    }
}
