/*
 * Casts Luna in a demo game that both tests share and checks the whole strike. A second cast must
 * be refused while Luna falls, and no block may change before contact. Once the strike ends, the
 * test reads the change log, the ground heights, the kill and hurt lines and where the caster
 * ended up. A second test switches Luna off through its config value and expects the refusal.
 * Console.of captures what each step prints, so the assertions can search that text and show it
 * when they fail.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.compat.StarBridge;
import example.Console;
import example.Example;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Luna cast from the remote at power 1, the player looking at the creatures round 0 65 40. */
class LunaTest {
    static Example game;

    @BeforeAll
    static void start() {
        game = new Example("shooting_star_demo");
    }

    /** Moon cheese blocks of one kind laid by the strike, from the world's change log. */
    static int laid(String kind) {
        // Every replaced block adds to the sum, so "grass_block ->
        // shooting_star_addition:moon_cheese" at 3000 and "dirt ->
        // shooting_star_addition:moon_cheese" at 1500 give 4500. The arrow and namespace in the
        // suffix keep holey_moon_cheese out of a moon_cheese count.
        return game.level.blockChanges().entrySet().stream()
                .filter(e -> e.getKey().endsWith("-> shooting_star_addition:" + kind))
                .mapToInt(e -> e.getValue()).sum();
    }

    @Test
    void castLunaDigsItsCraterBuildsTheCheeseMoonAndHurtsTheCreatures() {
        game.player.setXRot(2.35f); // the ray meets the ground near 0 65 40
        String said = Console.of(() -> {
            game.line("cast luna");
            game.line("/ssa strike luna");
        });
        assertTrue(said.contains("[to Dev] Luna is already falling"), said);
        assertTrue(said.contains("[cmd error]"), said);

        game.tick(419); // the contact comes at clock 420
        assertTrue(game.level.blockChanges().isEmpty(), game.level.blockChanges().toString());
        while (StarBridge.alreadyFlying(true, game.player) && game.level.getGameTime() < 3000) game.tick(10);
        String world = game.world();
        assertTrue(world.contains("grass_block -> air") && world.contains("-> coarse_dirt"), world);
        assertTrue(laid("moon_cheese") > 4000 && laid("moon_cheese") < 7500, world);
        assertTrue(laid("holey_moon_cheese") > 400, world);
        assertEquals(1, laid("molten_moon_cheese"), world);
        // The crater's rim meets the land: a column at its very edge keeps its height (first air 65).
        assertEquals(65, game.ground(-23, 45), world);
        assertTrue(game.ground(-20, 40) < 65, world);
        assertTrue(world.contains("killed: ") && world.contains("hurt: "), world);
        // Evac is on by default: the caster was lifted clear of the blast.
        assertTrue(game.player.getZ() < 40 - 96, world);
    }

    @Test
    void switchedOffLunaIsRefusedOutLoud() throws Exception {
        var field = MoonConfig.class.getDeclaredField("enabled");
        field.setAccessible(true);
        var enabled = (ModConfigSpec.BooleanValue) field.get(null);
        enabled.set(false);
        try {
            String said = Console.of(() -> game.line("/ssa strike luna"));
            assertTrue(said.contains("[to Dev] Luna is switched off on this server"), said);
            assertTrue(said.contains("[cmd error]"), said);
        } finally {
            enabled.set(true);
        }
    }
}
