// Stand-in for Minecraft: records each sound played, keeps sounds active, ticks tickable ones each client tick.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    private final SoundBufferLibrary buffers = new SoundBufferLibrary();
    private final List<SoundInstance> active = new ArrayList<>();
    private final List<ResourceLocation> played = new ArrayList<>();

    /** Records the sound and asks it for its stream, as the sound engine does when it starts one. */
    public void play(SoundInstance sound) {
        played.add(sound.getLocation());
        active.add(sound);
        sound.getStream(buffers, new Sound(sound.getLocation()), sound.isLooping());
    }

    public void stop(SoundInstance sound) {
        // This only takes the sound off the active list, unlike Minecraft, whose sound engine also
        // stops its playing channel.
        active.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    /** Moves the listener to the camera; there is no listener here. */
    public void updateSource(Camera camera) {}

    /** Stand-in only: one client tick: tickable sounds tick until they stop; a plain sound that does not loop ends. */
    public void tick() {
        for (SoundInstance sound : new ArrayList<>(active)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) active.remove(sound);
            } else if (!sound.isLooping()) {
                active.remove(sound);
            }
        }
    }

    /** Stand-in only: the sounds played since the last call, oldest first. */
    public List<ResourceLocation> takePlayed() {
        List<ResourceLocation> out = new ArrayList<>(played);
        played.clear();
        return out;
    }
}
