/*
 * Starts a game with no mods listed, so shooting_star_demo is absent, and captures everything
 * logged while it ticks 40 times and tries /ssa. The config readers are sampled once before the
 * game exists and again after it has loaded, to show the fallback and loaded values agree. The
 * test then checks each payload channel on its end of the connection, the policy the client
 * received, and that every registered block and sound has its lang key or sounds.json entry.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;
import dev.ss05.halley.net.ChoicePayload;
import dev.ss05.halley.net.ServerSettings;
import dev.ss05.halley.net.SettingsPayload;
import example.Console;
import example.Example;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 1 without The Shooting Star: the add-on loads its config, channels and content, and stays quiet. */
class QuietLoadTest {
    static List<Object> unloaded;
    static Example game;
    static String log;

    /**
     * Collects every config reader in one list; List.equals compares element by element, so the
     * two samples must match value for value.
     */
    static List<Object> settings() {
        return List.of(HalleyConfig.tuning(), MoonConfig.tuning(), ProximaConfig.tuning(), HalleyConfig.limits(),
                HalleyConfig.noCooldown(), HalleyConfig.noCooldownSurvival());
    }

    @BeforeAll
    static void start() {
        // Sampled before new Example() loads the config, so these are the values the readers fall
        // back to.
        unloaded = settings();
        log = Console.of(() -> {
            game = new Example();
            game.line("tick 40");
            game.line("/ssa");
        });
    }

    @Test
    void withoutTheShootingStarItLoadsConfigChannelsAndContentQuietly() throws Exception {
        assertFalse(StarBridge.installed());
        assertFalse(log.contains("Stellar Remote") || log.contains("ERROR") || log.contains("WARN"), log);
        // An error is the expected result here, because /ssa exists only with shooting_star_demo.
        assertTrue(log.contains("[cmd error]"), "no /ssa without The Shooting Star");

        // The loaded config holds the same defaults its readers fall back to before it loads.
        assertTrue(HalleyConfig.SPEC.isLoaded());
        assertEquals(unloaded, settings());

        // Both channels, and the server's policy reached the client on join.
        assertTrue(game.player.connection.hasChannel(SettingsPayload.TYPE));
        assertTrue(game.mc.getConnection().hasChannel(ChoicePayload.TYPE));
        assertTrue(ServerSettings.noCooldown());
        assertFalse(ServerSettings.survival());

        // Blocks and sounds are registered and have their names and sound entries.
        String lang = resource("lang/en_us.json"), sounds = resource("sounds.json");
        // Lang keys take the form block.shooting_star_addition.<path>; sounds are looked up as
        // quoted names in sounds.json.
        for (DeferredHolder<?, ?> block : List.of(HalleyContent.PROXIMA_ASH, HalleyContent.MOON_CHEESE,
                HalleyContent.HOLEY_MOON_CHEESE, HalleyContent.MOLTEN_MOON_CHEESE, HalleyContent.SOLAR_RESIDUE)) {
            assertTrue(lang.contains("\"block.shooting_star_addition." + block.getId().getPath() + "\""), block.getId()::toString);
        }
        for (DeferredHolder<?, ?> sound : List.of(HalleyContent.HUM, HalleyContent.PROXIMA_FLASH, HalleyContent.PROXIMA_FRONT,
                HalleyContent.PROXIMA_INHALE, HalleyContent.PROXIMA_IMPACT, HalleyContent.PROXIMA_WAVE)) {
            assertTrue(sounds.contains("\"" + sound.getId().getPath() + "\""), sound.getId()::toString);
        }
    }

    private static String resource(String path) throws Exception {
        // The path is absolute from the classpath root, so it does not depend on HalleyAddon's
        // package; try-with-resources closes the stream.
        try (var in = HalleyAddon.class.getResourceAsStream("/assets/shooting_star_addition/" + path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
