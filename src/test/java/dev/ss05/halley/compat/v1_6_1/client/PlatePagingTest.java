/*
 * Adds a tenth weapon through SkillApi so the Convergence plate spills onto a second page, then
 * checks that 0 turns the page and that number keys pick slots counted from the page shown.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.rimulib.mc1211.api.SkillApi;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.shootingstardemo.mc1211.ShootingStarDemo;
import dev.ss05.halley.client.HalleyClientConfig;
import example.Example;
import org.junit.jupiter.api.Test;

/** With a tenth weapon (another add-on's) the plate has two pages; 0 turns them. */
class PlatePagingTest {
    @Test
    void zeroTurnsThePageAndNumberKeysCountFromIt() {
        Example game = new Example("shooting_star_demo", "star_quartet");
        // A Skill lambda whose single method returns the id "quasar".
        Skill quasar = () -> "quasar";
        SkillApi.extend(ShootingStarDemo.SET, new Skill[] {quasar}, (player, skill, tuning) -> true);
        game.line("menu stellar_convergence");
        String first = game.screen();
        assertTrue(first.contains("text: Page 1 of 2"), first);
        assertTrue(first.contains("text: SS-21 Quasar\n  text: fires"), first);
        game.line("key 0");
        game.line("key 2");
        // Page 2 holds only the tenth weapon, so key 2 points at an empty slot.
        assertEquals(java.util.List.of(), HalleyClientConfig.convergence(), "an empty slot ticks nothing");
        game.line("key 1");
        String second = game.screen();
        assertEquals(java.util.List.of("quasar"), HalleyClientConfig.convergence());
        assertTrue(second.contains("text: Page 2 of 2") && second.contains("text: quasar"), second);
        // Turning again returns to page 1, where key 1 is the_shooting_star, added after quasar.
        game.line("key 0");
        game.line("key 1");
        assertEquals(java.util.List.of("quasar", "the_shooting_star"), HalleyClientConfig.convergence());
    }
}
