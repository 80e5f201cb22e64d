/*
 * Records one Stellar Convergence cast with two weapons ticked, shake off, in a single @BeforeAll
 * run, and each test then asserts on the recorded values. The run sets the menu picks, drains the
 * sounds the menu played and casts. It then ticks one game tick at a time up to 401 ticks past the
 * hit, logging panel freezes, sounds, the film's end, the sigil and the shake holds into static
 * fields. After the loop a second burst from a caster id that is not this player's is started, to
 * see what a foreign burst shows. The tests only read this shared state, so they depend on run
 * having finished first.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.rimulib.mc1211.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.client.FilmPanels;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.compat.v1_6_1.ConvergenceFx;
import example.Example;
import java.util.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Convergence with two weapons (The Shooting Star and Halley) on the panel wall, shake OFF: one run, recorded. */
class ConvergencePanelsTest {
    static Example g;
    static Cutscene film;
    static long hitAt;
    /** Game time of each panel frozen, each sound of the film, the film's last tick, the last tick with a sigil. */
    static final List<Long> frozenAt = new ArrayList<>();
    static final Map<String, List<Long>> sounds = new HashMap<>();
    static long filmOver = -1, sigilGone = -1;
    static boolean directorKept = true, shakeHeldLive = true, shakeFreeAfter, heldAtEdge, heldPastEdge, heldItself;
    static boolean otherSigil, otherFilm, otherHolds, otherShake;

    @BeforeAll
    static void run() {
        g = new Example("shooting_star_demo", "star_quartet");
        for (String l : List.of("menu stellar_convergence", "key 1", "key 7", "key X", "key X", "menu")) g.line(l);
        // Drains what the menu lines played, so the sounds map holds only what the cast and its
        // film produce.
        g.mc.getSoundManager().takePlayed();
        g.line("cast stellar_convergence");
        // Index 0 is the burst just cast; its hitAt anchors every tick checked below.
        ConvergenceFx fx = ConvergenceClient.active().get(0);
        hitAt = fx.hitAt();
        film = CutsceneDirector.playing();
        // Runs through hitAt + 401 inclusive, so the last tick inside the shake window (hitAt +
        // 400) and one tick past it are both seen.
        while (g.level.getGameTime() <= hitAt + 401) {
            g.tick(1);
            long now = g.level.getGameTime();
            // frozen() counts the panels frozen so far, so a count above the list's size means one
            // froze this tick and its time is appended once; counts 0, 0, 1, 1, 2 give two
            // entries.
            if (FilmPanels.frozen() > frozenAt.size()) frozenAt.add(now);
            for (var s : g.mc.getSoundManager().takePlayed()) sounds.computeIfAbsent(s.getPath(), k -> new ArrayList<>()).add(now);
            // The filmOver < 0 guard keeps the first tick with no frame and never overwrites it.
            if (filmOver < 0 && FilmPanels.frame == null) filmOver = now;
            // Checked only while the film runs; once filmOver is set the director may play
            // something else without failing this.
            if (filmOver < 0 && CutsceneDirector.playing() != film) directorKept = false;
            // Plus one, so sigilGone ends as the first tick after the last tick with an active
            // sigil: sigils shown through hitAt + 80 give hitAt + 81.
            if (ConvergenceView.any() && !ConvergenceView.active(now).isEmpty()) sigilGone = now + 1;
            // The &= turns shakeHeldLive false for good if any tick in the window misses either
            // hold; shakeFreeAfter is set only past hitAt + 400, which here is the single tick
            // hitAt + 401.
            if (now <= hitAt + 400) shakeHeldLive &= StarClientBridge.holdShake() && StarClientBridge.shakeOff();
            else shakeFreeAfter = !StarClientBridge.holdShake() && !StarClientBridge.shakeOff();
            // A fresh cutscene on the film's subject, asked about at two exact ticks to find where
            // the hold window closes.
            Cutscene probe = new Cutscene(film.subject, "", "probe", 0, 0, List.of());
            if (now == hitAt + 20) heldAtEdge = ConvergenceClient.hold(probe);
            if (now == hitAt + 21) heldPastEdge = ConvergenceClient.hold(probe);
            // The |= records whether the Convergence film itself was held on any tick at all.
            heldItself |= ConvergenceClient.hold(film);
        }
        // Another player's burst: its sigil shows, but no film, hold or shake hold is this client's.
        long now = g.level.getGameTime();
        // The caster id is 100 above the player's so the burst is not this client's, and its hit
        // is 100 ticks ahead so its sigil is still listed when checked at now.
        ConvergenceClient.start(new ConvergenceFx(g.player.getId() + 100, fx.target(), now + 100, false, new int[] {0xFF0000}, new net.minecraft.world.phys.Vec3[0]));
        otherSigil = ConvergenceView.active(now).size() == 1;
        otherFilm = CutsceneDirector.playing() != null || FilmPanels.frame != null;
        otherHolds = ConvergenceClient.hold(new Cutscene(film.subject, "", "probe", 0, 0, List.of()));
        otherShake = StarClientBridge.holdShake() || StarClientBridge.shakeOff();
    }

    @Test
    void castShowsTheSigilPlaysTheFilmFreezesAPanelPerWeaponShattersAndPullsBack() {
        assertEquals("SA-00 · Stellar Convergence", film.title);
        assertTrue(directorKept, "the director plays the Convergence film to its end");
        // One freeze per ticked weapon.
        assertEquals(2, frozenAt.size());
        // Each panel sound must fall on the very tick its panel froze, in the same order.
        assertEquals(frozenAt, sounds.get("convergence_panel"));
        assertEquals(List.of(hitAt), sounds.get("convergence_shatter"));
        // The wide pull-back runs 70 ticks past the hit; then the film's hooks are gone.
        assertEquals(hitAt + 70, filmOver);
        assertNull(FilmView.frameStart);
        assertFalse(FilmView.filmPlaying);
        // The sigil, spiral and ring last until 80 ticks past the hit.
        assertEquals(hitAt + 81, sigilGone);
    }

    @Test
    void twoWeaponsStretchTheMontageToFortyTicksAndEachPanelFreezesAtTheEndOfItsSlot() {
        // Two weapons share a 40-tick montage, so the slot ends fall 20 ticks apart, the second
        // one tick before the hit.
        assertEquals(List.of(hitAt - 21, hitAt - 1), frozenAt);
    }

    @Test
    void halleysOwnFilmIsHeldNotPlayedAndTheHoldWindowEndsTwentyTicksAfterTheHit() {
        // Picks Halley's film from the held ones by title; orElseThrow fails the test if it was
        // never held.
        Cutscene halley = ConvergenceClient.held().stream().filter(c -> "SA-01 · Halley".equals(c.title)).findFirst().orElseThrow();
        assertTrue(halley.started() && halley.time(0) > 0, "a held film is advanced by the bridge's tick");
        assertTrue(heldAtEdge);
        assertFalse(heldPastEdge);
        assertFalse(heldItself, "the Convergence film is never held");
    }

    @Test
    void shakeOffHoldsBothShakesWhileTheBurstIsListedAndFreesThemAfter() {
        assertTrue(shakeHeldLive);
        assertTrue(shakeFreeAfter);
    }

    @Test
    void anotherPlayersBurstShowsItsSigilButPlaysNoFilmAndHoldsNothing() {
        assertTrue(otherSigil);
        assertFalse(otherFilm);
        assertFalse(otherHolds);
        assertFalse(otherShake);
    }
}
