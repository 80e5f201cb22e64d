/*
 * Checks /ssa strike in a shooting_star_demo game. It covers casting at a given block past the
 * remote's cooldown and limits, tab completion that offers every castable skill but hides locked
 * ones, the arguments the command refuses, and which out-of-range values print the "No limits"
 * warning.
 */
package dev.ss05.halley.compat.v1_6_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.shootingstardemo.mc1211.i11i1ii111;
import cyou.rimuru.shootingstardemo.mc1211.lii11i1li;
import cyou.rimuru.shootingstardemo.mc1211.liii1iii1;
import com.mojang.brigadier.suggestion.Suggestion;
import cyou.rimuru.shootingstardemo.mc1211.ShootingStarDemo;
import example.Console;
import example.Example;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StrikeCommandTest {
    static Example ex;

    @BeforeAll
    static void start() {
        ex = new Example("shooting_star_demo");
    }

    @Test
    void strikeCastsAtTheSpotPastTheRangeAndCooldown() {
        ex.line("cast gungnir");
        // The first cast starts the remote's cooldown; 330 ticks lets it land while that cooldown
        // is still running.
        ex.tick(330); // landed, but the remote's cooldown still runs
        long now = ex.level.getGameTime();
        String out = Console.of(() -> {
            // Same moment: the remote cast is refused as recharging, while strike, with power 12,
            // damage inf and speed 2, still casts.
            ex.line("cast gungnir");
            ex.line("/ssa strike gungnir at 30 65 50 12 inf 2");
        });
        assertTrue(out.contains("[to Dev] Gungnir is recharging"), out);
        assertTrue(out.contains("[cmd] No limits"), out);
        // Block coordinates are centred to .5 on x and z, while y stays as given.
        assertTrue(out.contains("[cmd] Gungnir at 30.5 65.0 50.5 (power 12.0, damage inf, speed 2.0)"), out);
        assertTrue(out.contains("with power 12.0, damage Infinity, speed 2.0"), out);
        lii11i1li spell = i11i1ii111.liiillli1l(liii1iii1.GUNGNIR, ex.player.getUUID());
        assertEquals(new Vec3(30.5, 65, 50.5), spell.target);
        assertEquals(now + 162, spell.until);
    }

    @Test
    void strikeSuggestsEverySkillButTheLockedOnes() {
        // Permission level 4 lets the source parse the op-level ssa command.
        var source = new CommandSourceStack(ex.player, ex.level, ex.player.position(), 4);
        // join() waits for the suggestion future before the texts are read.
        List<String> skills = ex.dispatcher.getCompletionSuggestions(ex.dispatcher.parse("ssa strike ", source))
                .join().getList().stream().map(Suggestion::getText).toList();
        assertTrue(skills.containsAll(List.of("halley", "luna", "proxima", "stellar_convergence", "gungnir")), skills.toString());
        // The locked skill does exist in SET, so its absence from the suggestions comes from
        // filtering.
        assertTrue(ShootingStarDemo.SET.skills.stream().anyMatch(s -> s.id().equals("ton618_last_light")));
        assertFalse(skills.contains("ton618_last_light"), skills.toString());
    }

    @Test
    void strikeRefusesWhatItCannotCast() {
        String out = Console.of(() -> {
            ex.line("/ssa strike nosuch");
            ex.line("/ssa strike ton618_last_light");
            // A damage of 0 and the malformed "1e" both fail the damage rule; the count of 2 shows
            // each prints the message once.
            ex.line("/ssa strike halley 1 0");
            ex.line("/ssa strike halley 1 1e");
        });
        assertTrue(out.contains("[cmd error] No remote skill called nosuch"), out);
        assertTrue(out.contains("[cmd error] No remote skill called ton618_last_light"), out);
        assertEquals(2, out.split("Damage is a number above 0, or inf", -1).length - 1, out);
    }

    @Test
    void onlyPowerAboveOrSpeedOutsideTheRangeWarns() {
        // Speed 0.05 lies outside the range and warns, but power 0.05 below the range only prints
        // the cast, so only power above the range warns.
        assertTrue(Console.of(() -> ex.line("/ssa strike seven_stars 1 1 0.05")).contains("No limits"));
        String low = Console.of(() -> ex.line("/ssa strike tesseract 0.05"));
        assertTrue(low.contains("[cmd] Tesseract (power 0.05"), low);
        assertFalse(low.contains("No limits"), low);
    }
}
