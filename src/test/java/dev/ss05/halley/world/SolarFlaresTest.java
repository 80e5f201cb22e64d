/*
 * Writes a common config that turns random minor flares on, points the game folder at it and
 * builds the game. The test ticks a minute at a time until a warning reaches the player, then
 * expects the flare to follow. After switching random flares off, it expects an hour with no
 * warning.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Console;
import example.Example;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Random solar flares, switched on in the common config file of the game folder as a user does. */
class SolarFlaresTest {
    @TempDir
    static Path dir;
    static Example game;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/shooting_star_addition-common.toml"), """
                [proxima_flares]
                random_flares = true
                average_minutes = 5
                min_minutes_between = 1
                max_tier = "MINOR"
                warning_seconds = 5
                """);
        // Set before the game is built, so the config written above is the one it finds.
        System.setProperty("gameDir", dir.toString());
        game = new Example("shooting_star_demo");
    }

    @Test
    void onAFlareIsAnnouncedThenFiredOffNoneComes() throws Exception {
        String out = "";
        for (int minute = 0; minute < 200 && !out.contains("[to Dev]"); minute++) {
            // 1200 ticks is one minute at 20 ticks a second. Up to 200 minutes are tried before
            // the warning check fails.
            out = Console.of(() -> game.tick(1200));
        }
        assertTrue(out.contains("solar flare will light up the sky in 5 s."), out);
        assertTrue(Console.of(() -> game.tick(5 * 20 + 10)).contains("Solar flare: tier 1 at"));

        ProximaRulesTest.config("randomFlares", false);
        assertFalse(Console.of(() -> game.tick(60 * 1200)).contains("[to Dev]"));
    }
}
