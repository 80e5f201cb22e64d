// Stand-in for Minecraft: a stream of decoded audio (nothing is decoded here).
package net.minecraft.client.sounds;

import java.io.Closeable;

public interface AudioStream extends Closeable {}
