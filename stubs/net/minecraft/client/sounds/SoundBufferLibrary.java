// Stand-in for Minecraft: the sound streams; each one asked for is a silent stream, given at once.
package net.minecraft.client.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> getStream(ResourceLocation file, boolean looping) {
        return CompletableFuture.completedFuture(() -> {});
    }
}
