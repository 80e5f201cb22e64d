/*
 * Casts an epic Luna chosen on its menu card and steps to fixed times since the cast: 50 and
 * LUNA_END for the title card, 101 for the epic track, EPIC_CONTACT and EPIC_CONTACT + 2 around
 * the ground contact, then DURATION + 2 for the end. Each tick count subtracts the total already
 * run to reach the next of these times.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.client.luna.MoonFx;
import example.Example;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LunaStrikeTest {
    static Example g;

    @BeforeAll
    static void start() {
        g = new Example("shooting_star_demo");
        // Pitches the view 10 degrees down before any cast.
        g.player.setXRot(10);
    }

    @Test
    void theEpicMoonfallRunsItsLengthUnderItsFilmWithTitleCardAndEpicTrack() {
        // Epic, G on Luna's card, travels to the server and back in the strike's params.
        g.line("menu luna");
        g.line("key G");
        g.line("menu");
        g.line("cast luna");
        MoonFx fx = MoonFx.active().get(0);
        assertTrue(fx.plan.params.epic());
        g.tick(50);
        assertTrue(FilmHud.over(g).containsAll(List.of("THE MOONFALL", "SA-02", "L", "U", "N", "A")));
        g.tick((int) FilmTitle.LUNA_END - 50);
        assertFalse(FilmHud.over(g).contains("THE MOONFALL"));
        g.tick(101 - (int) FilmTitle.LUNA_END);
        String alarm = g.screen();
        assertTrue(alarm.contains("shooting_star_addition:luna_music_epic"), alarm);

        // The epic fall reaches the ground at clock 500, not 420.
        g.tick(MoonPlan.EPIC_CONTACT - 101);
        assertFalse(g.screen().contains("minecraft:entity.lightning_bolt.impact"));
        // Two more ticks, EPIC_CONTACT + 2, by which the contact's sound and white flash show.
        g.tick(2);
        String contact = g.screen();
        assertTrue(contact.contains("minecraft:entity.lightning_bolt.impact") && contact.contains("flash #FFFFFF"), contact);
        assertTrue(FilmHud.particles(contact) > 200, contact);
        assertTrue(fx.filmWeight() > 0);
        // Total now DURATION + 2, past the plan's length, so the effect is gone.
        g.tick(MoonPlan.DURATION - MoonPlan.EPIC_CONTACT);
        assertFalse(MoonFx.active().contains(fx));
    }
}
