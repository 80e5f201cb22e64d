/*
 * Casts Proxima once for the class and saves the world's text at that moment. The first test then
 * reads the strike as it was, and the second can clear zones without changing what the first sees.
 * The second lists the radiation zones, clears them and lists them again, all in one captured
 * output.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Console;
import example.Example;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The remote's Proxima key at power 0.5, the player looking at the creatures round 0 65 40. */
class ProximaCastTest {
    static Example game;
    static String world;

    @BeforeAll
    static void cast() {
        game = new Example("shooting_star_demo");
        game.player.setXRot(2.32f);
        game.line("cast proxima 0.5 1 1");
        game.tick(640);
        world = game.world();
    }

    @Test
    void worldShowsTheBowlTheScorchedAshenLandAndTheHurtCreatures() {
        // Each fragment must appear in the world text, and the fragment itself is the failure
        // message, so a failure names the absent one.
        for (String kind : new String[] {"-> glass", "-> shooting_star_addition:solar_residue", "dirt -> air",
                "-> blackstone", "-> basalt", "-> coarse_dirt", "air -> shooting_star_addition:proxima_ash",
                "oak_leaves -> air", "killed: minecraft:cow at 1 ", "hurt: minecraft:zombie"}) {
            assertTrue(world.contains(kind), kind);
        }
        // The bowl's middle is glass some blocks down; the caster was spared.
        assertTrue(game.ground(0, 40) < 62, "bowl floor " + game.ground(0, 40));
        assertEquals(20f, game.player.getHealth());
    }

    @Test
    void zonesListsTheZoneWithItsTimeLeftAndClearClearsIt() {
        String out = Console.of(() -> {
            game.line("/ssa zones");
            game.line("/ssa zones clear");
            game.line("/ssa zones");
        });
        assertTrue(out.contains("[cmd] 1 radiation zone(s) in this world:"), out);
        // (?s) lets .* cross line ends. A line such as "[cmd]   0, 64, 40 (radius 23): 6 min 12 s
        // left" matches, with any y from 60 to 69 and two-digit seconds.
        assertTrue(out.matches("(?s).*\\[cmd]   0, 6\\d, 40 \\(radius 23\\): 6 min \\d\\d s left.*"), out);
        assertTrue(out.contains("[cmd] Cleared 1 radiation zone(s) in this world."));
        assertTrue(out.contains("[cmd] No radiation zones in this world."));
    }
}
