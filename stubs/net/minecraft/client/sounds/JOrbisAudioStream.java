// Stand-in for Minecraft: an Ogg stream; it checks the Ogg page mark and keeps the input, decoding nothing.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;

public class JOrbisAudioStream implements AudioStream {
    private final InputStream input;

    public JOrbisAudioStream(InputStream input) throws IOException {
        byte[] mark = input.readNBytes(4);
        if (mark.length < 4 || mark[0] != 'O' || mark[1] != 'g' || mark[2] != 'g' || mark[3] != 'S') {
            throw new IOException("not an Ogg stream");
        }
        this.input = input;
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
