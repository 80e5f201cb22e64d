/*
 * Casts and commands Halley strikes inside Console.of to capture chat and command output, then
 * checks the refusals, the ground heights, the creatures hit and a power-2 strike's wider crater.
 * The second test flips the server config's enabled value by reflection and restores it in
 * finally, so the shared game stays usable by the other test.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.HalleyConfig;
import example.Console;
import example.Example;
import java.lang.reflect.Field;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HalleyStrikeTest {
    static Example game;

    @BeforeAll
    static void start() {
        game = new Example("shooting_star_demo");
    }

    @Test
    void castHalleyCarvesTrenchAndCraterHitsTheCreaturesAndMorePowerCratersWider() {
        String out = Console.of(() -> {
            game.line("cast halley"); // the player looks a little down, at the creatures round 0 65 40
            game.tick(5);
            // The repeat cast and the command both come while the first strike is in flight, and
            // both are expected to be refused.
            game.line("cast halley");
            game.line("/ssa strike halley at 100 65 -100 2");
            game.tick(460);
            game.line("world");
        });
        assertTrue(out.contains("[to Dev] SA-01 · Halley is recharging"), out);
        assertTrue(out.contains("[to Dev] Halley is already flying") && out.contains("[cmd error]"), out);
        // Power 1: crater radius 20 and 8 deep at the mark; the trench runs 90 back along the facing (+z).
        assertEquals(57, game.ground(0, 40));
        // 30 from the mark lies outside radius 20, so the ground there stays at 65.
        assertEquals(65, game.ground(30, 40));
        // At z -20 the trench has cut below 65 on its line, but 10 to the side the ground is
        // untouched.
        assertTrue(game.ground(0, -20) < 65 && game.ground(10, -20) == 65, "trench");
        assertEquals(65, game.ground(0, -60));
        // Within 20 of the mark erased, out to 80 hit with the cast's damage; the caster is spared.
        assertTrue(out.contains("killed: minecraft:cow at 1 65 53, health 0.0/10.0"), out);
        assertTrue(out.contains("hurt: minecraft:cow at -20 65 40, health 19.0/20.0"), out);
        assertTrue(out.contains("player: health 20.0"), out);

        // Power 2, once the first has landed: a crater twice as wide and deep.
        out = Console.of(() -> {
            game.line("/ssa strike halley at 100 65 -100 2");
            game.tick(480);
        });
        assertTrue(out.contains("[cmd] SA-01 · Halley at 100.5 65.0 -99.5 (power 2.0"), out);
        // 65 - 16 = 49: twice the power-1 depth of 8.
        assertEquals(49, game.ground(100, -100));
        // 30 from the mark lies inside radius 40, 45 outside it.
        assertTrue(game.ground(130, -100) < 65 && game.ground(145, -100) == 65, "crater radius 40");
    }

    @Test
    void switchedOffHalleyIsRefusedOutLoud() throws Exception {
        Field f = HalleyConfig.class.getDeclaredField("enabled");
        f.setAccessible(true);
        ModConfigSpec.BooleanValue enabled = (ModConfigSpec.BooleanValue) f.get(null);
        // Switches the shared config off; the finally block turns it back on even if an assert
        // fails.
        enabled.set(false);
        try {
            String out = Console.of(() -> game.line("/ssa strike halley at -100 65 100"));
            assertTrue(out.contains("[to Dev] Halley is switched off on this server") && out.contains("[cmd error]"), out);
            // Untouched ground shows no strike landed.
            assertEquals(65, game.ground(-100, 100));
        } finally {
            enabled.set(true);
        }
    }
}
