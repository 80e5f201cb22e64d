// Stand-in for Minecraft: the game's background music (none plays here).
package net.minecraft.client.sounds;

public class MusicManager {
    public void stopPlaying() {}
}
