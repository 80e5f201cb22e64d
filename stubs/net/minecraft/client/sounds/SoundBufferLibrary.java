// Stand-in for Minecraft: opens the add-on's sound files; gives a silent stream at once.
package net.minecraft.client.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> getStream(ResourceLocation file, boolean looping) {
        return CompletableFuture.completedFuture(() -> {});
    }
}
