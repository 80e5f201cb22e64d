/*
 * Casts all three strikes together and checks that each becomes an active client effect tied to
 * the caster, that Halley's HUD shows, and that each effect is dropped once its length runs out.
 * Halley's length is read from its plan; the other two are waited out at 900 ticks in all.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaFx;
import example.Example;
import org.junit.jupiter.api.Test;

/** Each strike's cue becomes its effect on the client, run by the effect manager until its length is out. */
class StrikeEffectTest {
    @Test
    void aStrikeCastNearThePlayerRunsItsEffectUntilItsLengthRunsOut() {
        Example game = new Example("shooting_star_demo");
        game.line("cast halley");
        game.line("cast luna");
        game.line("cast proxima");
        game.tick(2);
        int me = game.mc.player.getId();
        assertEquals(me, HalleyFx.active().get(0).casterId);
        assertEquals(me, MoonFx.active().get(0).casterId);
        assertEquals(1, ProximaFx.active().size());
        int halley = HalleyFx.active().get(0).plan.duration;
        String hud = game.screen();
        assertTrue(hud.contains("text: SA-01 HALLEY  IMPACT"), hud);
        // With 2 + duration ticks run, Halley's effect is gone and its HUD text no longer drawn.
        game.tick(halley);
        assertTrue(HalleyFx.active().isEmpty());
        assertFalse(game.screen().contains("HALLEY"));
        // 2 + halley + (900 - halley) = 902 ticks since the casts.
        game.tick(900 - halley);
        assertTrue(MoonFx.active().isEmpty() && ProximaFx.active().isEmpty());
    }
}
