/*
 * Loads shooting_star_demo with the addition and runs /ssa once. It then checks that the four
 * skills are in ShootingStarDemo.SET, that the captured console announced each of them, and that
 * /ssa lists its strike subcommand.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.mc1211.ShootingStarDemo;
import dev.ss05.halley.compat.v1_6_1.TssLink;
import example.Console;
import example.Example;
import java.util.List;
import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void theAddonLoadsItsSkillsJoinTheRemoteAndSsaAnswers() {
        String log = Console.of(() -> new Example("shooting_star_demo").line("/ssa"));
        assertTrue(ShootingStarDemo.SET.skills.containsAll(
                List.of(TssLink.SKILL, TssLink.MOON, TssLink.PROXIMA, TssLink.CONVERGENCE)));
        // Titles must match the printed text exactly, middle dot included; each assertion reports
        // the title that failed.
        for (String title : List.of("SA-01 · Halley", "SA-02 · Luna", "SA-04 · Proxima", "SA-00 · Stellar Convergence")) {
            assertTrue(log.contains(title + " joined the Stellar Remote"), title);
        }
        assertTrue(log.contains("[cmd] /ssa strike <skill>"));
    }
}
