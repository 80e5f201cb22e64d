/*
 * With ton618_addition loaded, no skill whose id starts with "ton618_" remains in
 * ShootingStarDemo.SET. Casting one by name is answered as an unknown skill, unlike LockedTest,
 * where the same cast is refused as locked.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.mc1211.ShootingStarDemo;
import example.Console;
import example.Example;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 2 with TON 618 Addition installed: the locked skills are no longer listed. */
class LockedGoneTest {
    static Example game;

    @BeforeAll
    static void start() {
        game = new Example("shooting_star_demo", "ton618_addition");
    }

    @Test
    void withTon618AdditionTheLockedSkillsAreGone() {
        assertTrue(ShootingStarDemo.SET.skills.stream().noneMatch(s -> s.id().startsWith("ton618_")));
        assertTrue(Console.of(() -> game.line("cast ton618_last_light")).contains("no skill called ton618_last_light"));
    }
}
