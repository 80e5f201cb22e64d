/*
 * Casts Proxima and samples the film HUD at fixed tick counts since the cast through at(),
 * checking each card inside its window, the film's sounds, the impact and the end, then the
 * radiation zone and aurora left behind.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.sky.SkyLook;
import example.Example;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProximaStrikeTest {
    static Example g;

    @BeforeAll
    static void start() {
        g = new Example("shooting_star_demo");
        g.player.setXRot(10);
    }

    /**
     * Ticks run since the cast; at() steps only the difference, so its calls must come in rising
     * order.
     */
    private static int ticked;

    /** Runs on to this many ticks after the cast: the film's time then is half a tick more. */
    private static List<String> at(int tick) {
        g.tick(tick - ticked);
        ticked = tick;
        return FilmHud.over(g);
    }

    @Test
    void theFlareRunsItsFilmWithItsCardsThenLeavesItsZoneAndAurora() {
        g.line("cast proxima");
        ProximaFx fx = ProximaFx.active().get(0);
        assertTrue(at(20).contains("UPLINK"));
        assertTrue(at(140).containsAll(List.of("PROXIMA CENTAURI", "RED DWARF · M5.5 Ve · 4.24 LIGHT YEARS")));
        assertTrue(at(195).contains("STELLAR ENGINE · 980 PANELS"));
        assertFalse(at(220).contains("STELLAR ENGINE · 980 PANELS"));
        assertTrue(at(285).contains("J"), "CORONAL MASS EJECTION");
        List<String> flare = at(370);
        assertTrue(flare.contains("SA-04") && flare.stream().anyMatch(s -> s.startsWith("SOLAR FLARE · CLASS ")), flare::toString);
        String sounds = g.screen();
        assertTrue(sounds.contains("shooting_star_addition:proxima_film") && sounds.contains("shooting_star_addition:proxima_music"), sounds);

        at(520);
        String impact = g.screen();
        assertTrue(impact.contains("flash #FFFFFF") && FilmHud.particles(impact) > 200, impact);
        at(850);
        assertFalse(ProximaFx.active().contains(fx));
        g.screen();
        // Its radiation zone keeps rising round the camera, and its aurora shows at night.
        g.tick(100);
        assertTrue(FilmHud.particles(g.screen()) > 100);
        // 18000 is midnight in the game's day, so the aurora is read at night.
        g.level.setDayTime(18000);
        SkyLook aurora = ProximaFx.aurora(0, g.mc.gameRenderer.getMainCamera().getPosition());
        assertNotNull(aurora);
        assertTrue(aurora.aurora() > 0.1F);
    }
}
