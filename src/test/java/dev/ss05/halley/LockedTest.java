/*
 * With only ton618 loaded, each locked skill that is cast is refused with a message to the player
 * naming exactly the mods it still needs. There is one missing mod for the first skill and two for
 * the second.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Console;
import example.Example;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 2, with TON 618 but not TON 618 Addition: a locked skill is refused out loud, naming what is missing. */
class LockedTest {
    static Example game;

    @BeforeAll
    static void start() {
        game = new Example("shooting_star_demo", "ton618");
    }

    @Test
    void aLockedSkillIsRefusedNamingOnlyWhatIsMissing() {
        String said = Console.of(() -> {
            game.line("cast ton618_last_light");
            game.line("cast ton618_quasar_jets");
        });
        // Exact text is checked, so both cases are covered: a single missing mod, and two joined
        // by "and".
        assertTrue(said.contains("[to Dev] TA-01 · Last Light is locked: install TON 618 Addition to use it"), said);
        assertTrue(said.contains("[to Dev] TA-02 · Quasar Jets is locked: install TON 618 Addition and SS-21 Quasar to use it"), said);
    }
}
