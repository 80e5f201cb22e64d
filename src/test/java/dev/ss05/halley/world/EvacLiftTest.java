/*
 * Strikes Halley at a fixed point, moves the player high above it shortly before touchdown and
 * checks they are carried straight up.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.HalleyPlan;
import example.Example;
import org.junit.jupiter.api.Test;

class EvacLiftTest {
    @Test
    void aCasterHighInTheAirIsLiftedStraightUp() {
        Example game = new Example("shooting_star_demo");
        game.line("/ssa strike halley at 0 65 40");
        game.tick(HalleyPlan.TOUCHDOWN - 25);
        // Y 150 is far above the strike at y 65; z is set to 0.5 so the lift can be checked as
        // purely vertical, and the 10 ticks that follow end at TOUCHDOWN - 15.
        game.player.teleportTo(0.5, 150, 0.5);
        game.tick(10);
        assertTrue(game.player.getY() > 170, "lifted to " + game.player.getY());
        assertEquals(0.5, game.player.getZ());
    }
}
