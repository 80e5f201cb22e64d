/*
 * Plays a strike's audio once, without looping, and keeps its position matched to a tick clock on
 * every tick. play and film build an instance and hand it to the game's sound manager. play also
 * stops the game's own music and, unless stacking is on, every earlier music instance held in a
 * shared static list. For music, getStream can swap the bundled track for a player's .ogg file
 * from a config folder, and falls back to the bundled stream if that file fails. tick estimates
 * the seconds played from wall-clock time scaled by pitch, and bends pitch by up to five percent
 * to close the gap to the clock.
 */
package dev.ss05.halley.client;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.luna.MoonFx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * A strike's music (or, for a film, its sound), played once without looping and kept in step with the
 * host's clock: its pitch follows the remote's Speed and is nudged back toward the strike when it drifts.
 * It stops as soon as the strike is over, or, for music, when music is switched off in the config.
 *
 * Put your own track in <pre>config/shooting_star_addition/music/</pre> as luna.ogg, luna_epic.ogg or
 * proxima.ogg and it plays in place of the addon's own - looked for each time a strike's music starts,
 * no restart needed. The README written there has the details.
 */
public final class StrikeMusic extends AbstractTickableSoundInstance {
    private final MoonFx.Host host;
    /**
     * Clock value at which the track's second zero lines up; tick divides the clock's distance
     * from it by 20 to get the wanted position in seconds.
     */
    private final int from;
    private final DoubleSupplier clock;
    /**
     * Music instances started by play, shared across strikes so a new track can stop or keep the
     * old ones; inactive entries are pruned at each play call, and film sounds are never added.
     */
    private static final List<StrikeMusic> PLAYING = new ArrayList<>();
    private final BooleanSupplier over;
    private final boolean music;
    /**
     * Pitch at the speed in force when the track was built, clamped to 0.5–2.0; drift correction
     * bends pitch around this value and stops once the host's speed leaves it.
     */
    private final float base;
    /**
     * Wall-clock nanoseconds at the previous tick; with played it is reset when the sound manager
     * first reports the sound active.
     */
    private long last;
    private double played;
    private boolean started;
    /**
     * Player file chosen at construction, only for music; null means the bundled sound is
     * streamed.
     */
    private final java.nio.file.Path own;
    /**
     * Sound names a player can replace, mapped to the file name to drop in; other names always use
     * the bundled sound.
     */
    private static final java.util.Map<String, String> OWN = java.util.Map.of("luna_music", "luna.ogg",
            "luna_music_epic", "luna_epic.ogg", "proxima_music", "proxima.ogg");
    /**
     * File names already logged, so the info line appears once per file per session rather than at
     * every strike.
     */
    private static final java.util.Set<String> TOLD = new java.util.HashSet<>();
    private static final String README = "Your own music for The Shooting Star Addition: SA Series\n"
            + "========================================================\n\n"
            + "Put an Ogg Vorbis file (.ogg) here with one of these names and it plays in place of the addon's own music\n"
            + "(no restart needed: it is looked for each time a strike's music starts). Delete it to get ours back.\n\n"
            + "  luna.ogg        SA-02 Luna. Starts at the alarm; the moon hits 16.0 seconds into it.\n"
            + "  luna_epic.ogg   SA-02 Luna in Epic mode (G on Luna's card). Starts at the alarm; the hit is at 20.0 seconds.\n"
            + "  proxima.ogg     SA-04 Proxima. Starts as the gate opens; the flare hits 22.5 seconds into it.\n\n"
            + "So put your track's drop at that second (trim the start, or add silence before it). The addon keeps it in step with\n"
            + "the strike as it plays, and the remote's Speed slider speeds it up or slows it down with everything else.\n"
            + "It plays on Minecraft's Music volume, while Music (M) is on in the Stellar Remote's menu (H).\n\n"
            + "To turn any audio file into .ogg you can use Audacity (File > Export > Ogg Vorbis) or ffmpeg:\n"
            + "  ffmpeg -i \"my song.mp3\" -c:a libvorbis -q:a 5 luna.ogg\n"
            + "Only use music you have the right to use.\n";

    private StrikeMusic(String name, MoonFx.Host host, int from, DoubleSupplier clock, BooleanSupplier over, boolean music) {
        // Music goes to the MUSIC source and follows the music volume; film sound goes to PLAYERS.
        super(SoundEvent.createVariableRangeEvent(HalleyAddon.id(name)),
                music ? SoundSource.MUSIC : SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.music = music;
        this.host = host;
        this.from = from;
        this.clock = clock;
        this.over = over;
        this.base = net.minecraft.util.Mth.clamp(host.speed(), 0.5F, 2.0F);
        this.volume = music ? 0.85F : 1.0F;
        this.pitch = this.base;
        // Relative with no attenuation, so the sound plays at full level wherever the listener is.
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.looping = false;
        // The folder lookup happens here, so a file added or removed takes effect at the next
        // track's start.
        this.own = music ? own(name) : null;
    }

    public static java.nio.file.Path folder() {
        return net.minecraft.client.Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve("shooting_star_addition").resolve("music");
    }

    /**
     * Creates the folder and writes the README only when the folder is missing, so a README the
     * player edited or deleted is left alone; failures are logged at debug and otherwise ignored.
     */
    public static void ensureFolder() {
        java.nio.file.Path folder = folder();
        try {
            if (!java.nio.file.Files.isDirectory(folder)) {
                java.nio.file.Files.createDirectories(folder);
                java.nio.file.Files.writeString(folder.resolve("README.txt"), README,
                        java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException | RuntimeException failed) {
            HalleyAddon.LOG.debug("Couldn't make the music folder {}: {}", folder, failed.toString());
        }
    }

    /**
     * Returns null when the name has no replacement or the expected file isn't a regular file; for
     * example "luna_music" looks for luna.ogg in folder().
     */
    private static java.nio.file.Path own(String name) {
        String file = OWN.get(name);
        if (file == null) {
            return null;
        }
        java.nio.file.Path path = folder().resolve(file);
        if (!java.nio.file.Files.isRegularFile(path)) {
            return null;
        }
        if (TOLD.add(file)) {
            HalleyAddon.LOG.info("Playing your own music for {}: {}", name, path);
        }
        return path;
    }

    @Override
    public java.util.concurrent.CompletableFuture<net.minecraft.client.sounds.AudioStream> getStream(
            net.minecraft.client.sounds.SoundBufferLibrary buffers, Sound sound, boolean looping) {
        // No player file, so the library's normal stream for the sound's resource path is used.
        if (own == null) {
            return buffers.getStream(sound.getPath(), looping);
        }
        java.nio.file.Path path = own;
        return java.util.concurrent.CompletableFuture
                .supplyAsync(() -> {
                    try {
                        java.io.InputStream in = new java.io.BufferedInputStream(java.nio.file.Files.newInputStream(path));
                        try {
                            return (net.minecraft.client.sounds.AudioStream)
                                    new net.minecraft.client.sounds.JOrbisAudioStream(in);
                        } catch (java.io.IOException | RuntimeException bad) {
                            // If the decoder can't be built, the raw stream is closed before the
                            // error propagates; on success the AudioStream holds it.
                            in.close();
                            throw bad;
                        }
                    } catch (java.io.IOException failed) {
                        // Checked IO errors are wrapped because the supplier cannot throw them.
                        throw new java.util.concurrent.CompletionException(failed);
                    }
                }, net.minecraft.Util.backgroundExecutor())
                .exceptionallyCompose(failed -> {
                    // Any failure from opening or decoding falls back to the bundled stream; the
                    // log shows the wrapped cause rather than the CompletionException around it.
                    HalleyAddon.LOG.warn("Couldn't play your music file {} (it must be Ogg Vorbis, .ogg), so the addon's own plays: {}",
                            path, (failed instanceof java.util.concurrent.CompletionException && failed.getCause() != null
                                    ? failed.getCause() : failed).toString());
                    return buffers.getStream(sound.getPath(), looping);
                });
    }

    public static StrikeMusic play(String name, MoonFx.Host host, int from, DoubleSupplier clock,
                                   BooleanSupplier over) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        // The game's background music is stopped before the strike's track starts.
        minecraft.getMusicManager().stopPlaying();
        // Drops entries the sound manager no longer reports active, so the stop loop only touches
        // live tracks.
        PLAYING.removeIf(strike -> !minecraft.getSoundManager().isActive(strike));
        // unless stacking is on, the new music replaces any still playing
        if (!HalleyClientConfig.stackMusic()) {
            for (StrikeMusic playing : PLAYING) {
                minecraft.getSoundManager().stop(playing);
            }
            PLAYING.clear();
        }
        StrikeMusic music = new StrikeMusic(name, host, from, clock, over, true);
        PLAYING.add(music);
        minecraft.getSoundManager().play(music);
        return music;
    }

    /** A strike's sound played for a film, on the players' sound source instead of music. */
    public static StrikeMusic film(String name, MoonFx.Host host, int from, DoubleSupplier clock,
                                   BooleanSupplier over) {
        // Film sounds skip the PLAYING list, so play never stops them, and tick ignores the music
        // setting for them.
        StrikeMusic track = new StrikeMusic(name, host, from, clock, over, false);
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(track);
        return track;
    }

    @Override
    public void tick() {
        // Checked every tick, so switching music off in the config silences a running music track
        // at once.
        if (over.getAsBoolean() || (music && !HalleyClientConfig.lunaMusic())) {
            stop();
            return;
        }
        long now = System.nanoTime();
        // Until the sound manager reports the instance active, played stays zero, so start-up
        // delay isn't counted as playback.
        if (!started) {
            if (net.minecraft.client.Minecraft.getInstance().getSoundManager().isActive(this)) {
                started = true;
                last = now;
                played = 0;
            }
            return;
        }
        double dt = (now - last) / 1.0e9;
        last = now;
        // A gap over one second counts as only 0.05 s, so a long stall can't add a large jump;
        // time is scaled by pitch, e.g. 0.1 s at pitch 1.2 adds 0.12 s.
        played += (dt > 1.0 ? 0.05 : dt) * pitch;
        // Wanted position at 20 clock units per second: clock 340 with from 20 gives 16.0 s.
        double want = (clock.getAsDouble() - from) / 20.0;
        // Corrects only while the host's speed still matches base; once it differs, pitch stays
        // where it was last set.
        if (Math.abs(base - host.speed()) < 0.01F) {
            double drift = played - want;
            // A track 0.05 s ahead gives 0.05 × 0.6 = 0.03, so pitch becomes base × 0.97; the
            // change is capped at ±5%, reached at about ±0.083 s of drift.
            pitch = base * (float) (1.0 - net.minecraft.util.Mth.clamp(drift * 0.6, -0.05, 0.05));
        }
    }
}
