/*
 * Runs one player through the whole settings round trip in a game with shooting_star_demo and
 * star_quartet loaded. It checks the state right after joining, then flips three choices through
 * the menu, then forbids No Cooldown and reloads the config so the policy reaches both the server
 * check and the client card, and finally stops the game. All of these steps share the static game
 * and follow on from each other, so their order matters.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.net.ServerSettings;
import example.Console;
import example.Example;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 3: the client's choices reach the server, the server's settings reach the client. */
class ChoicesTest {
    static Example game;

    @BeforeAll
    static void start() {
        game = new Example("shooting_star_demo", "star_quartet");
    }

    private static String lines(String... lines) {
        return Console.of(() -> {
            for (String line : lines) game.line(line);
        });
    }

    @Test
    void choicesReachTheServerAndItsSettingsReachTheClient() throws Exception {
        ServerPlayer p = game.player;
        // Creative first: RulesTest shows NoCooldown.appliesTo stays false in survival while the
        // survival setting is off, which it is here by default.
        p.setGameMode(GameType.CREATIVE);
        // On joining: the server's policy on the client, the client's choices (its defaults) on the server.
        assertTrue(ServerSettings.noCooldown());
        assertFalse(ServerSettings.survival());
        assertTrue(Evac.on(p) && StellarQuartet.unlocked(p));
        assertFalse(EpicMode.on(p) || NoCooldown.appliesTo(p));

        // Switched on Luna's card.
        lines("menu luna", "key N", "key L", "key G", "menu");
        // Before the menu, Evac was on and Epic Mode and No Cooldown were off, so three toggles on
        // Luna's card leave exactly the reverse.
        assertTrue(NoCooldown.appliesTo(p) && EpicMode.on(p));
        assertFalse(Evac.on(p));

        // The server forbids No Cooldown; the reload reaches the client and its card.
        RulesTest.set("noCooldownAllowed", false);
        // The set only changes the server's config value; the reload is what the test relies on to
        // carry it to ServerSettings and the card.
        game.container.reloadConfigs(game.modBus);
        assertFalse(ServerSettings.noCooldown() || NoCooldown.appliesTo(p));
        assertTrue(lines("menu luna", "screen", "menu").contains("Not on this server"));

        // Leaving forgets the player's choices.
        RulesTest.set("noCooldownAllowed", true);
        // Re-allowing No Cooldown first makes it apply again, so the false values after stop()
        // come from leaving, not from the policy.
        assertTrue(NoCooldown.appliesTo(p));
        game.stop();
        assertFalse(NoCooldown.appliesTo(p) || EpicMode.on(p) || StellarQuartet.unlocked(p));
    }
}
