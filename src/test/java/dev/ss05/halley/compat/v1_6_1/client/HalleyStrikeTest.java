/*
 * Launches Halley strikes by command and steps the ticks to fixed film times, checking the title
 * card's window, the HUD, the landing and the end. strike() issues the command and takes the
 * newest active effect, so each test works on its own strike even though the game is shared
 * between them.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.client.HalleyFx;
import example.Example;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HalleyStrikeTest {
    static Example g;

    @BeforeAll
    static void start() {
        g = new Example("shooting_star_demo");
    }

    private static HalleyFx strike(String command) {
        g.command(command);
        // The last entry is the strike just added.
        return HalleyFx.active().get(HalleyFx.active().size() - 1);
    }

    @Test
    void theCometRunsItsLengthUnderItsFilmWithTitleCardAndHud() {
        HalleyFx fx = strike("ssa strike halley");
        g.tick(8);
        String pressed = g.screen();
        assertTrue(pressed.contains("shooting_star_demo:star_press"), pressed);
        assertTrue(fx.filmWeight() > 0);
        // Film time 73.5, 89.5 and 114.5: the card shows only inside its window, the HUD all along.
        g.tick((int) FilmTitle.HALLEY_IN - 9);
        assertFalse(FilmHud.over(g).contains("1P/HALLEY  ·  PERIODIC COMET"));
        g.tick(16);
        List<String> shown = FilmHud.over(g);
        assertTrue(shown.containsAll(List.of("1P/HALLEY  ·  PERIODIC COMET", "SA-01", "H", "A", "L", "E", "Y")), shown::toString);
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("SA-01 HALLEY  IMPACT T-")), shown::toString);
        assertTrue(shown.stream().anyMatch(s -> s.startsWith("GROUND ZERO  ")), shown::toString);
        g.tick((int) FilmTitle.HALLEY_END - 89);
        assertFalse(FilmHud.over(g).contains("1P/HALLEY  ·  PERIODIC COMET"));

        g.tick(fx.plan.landing - 113);
        String landing = g.screen();
        assertTrue(landing.contains("minecraft:entity.lightning_bolt.impact") && landing.contains("impact 0."), landing);
        assertTrue(FilmHud.particles(landing) > 200, landing);
        // duration - landing + 1 carries the run on past the plan's duration, after which the
        // effect is dropped and filmTime reports NaN.
        g.tick(fx.plan.duration - fx.plan.landing + 1);
        assertFalse(HalleyFx.active().contains(fx));
        assertTrue(Float.isNaN(fx.filmTime(0)));
    }

    @Test
    void aFasterStrikeFilmsShorterInGameTicks() {
        HalleyFx fx = strike("ssa strike halley 1 1 2");
        g.tick(100);
        // The strike's clock runs at twice the game's, the film in game ticks and over with the strike.
        assertTrue(Math.abs(fx.time(0) - 200) < 1 && Math.abs(fx.filmTime(0) - 100) < 1, fx.time(0) + " " + fx.filmTime(0));
        // 100 + (duration / 2 - 98) = duration / 2 + 2 game ticks, which at double speed puts the
        // strike clock about four ticks past its duration.
        g.tick(fx.plan.duration / 2 - 98);
        assertTrue(Float.isNaN(fx.filmTime(0)));
        assertFalse(HalleyFx.active().contains(fx));
    }
}
