/*
 * Records one Convergence cast with Halley, Luna and Proxima on the live split screen, shake on
 * hold, capturing console output through Console.of while ticking until the director has nothing
 * playing. A render-event listener, registered before the cast, notes at each after-sky pass which
 * skill the world pass is limited to, sorted by whether the hold listener is set. The loop notes
 * when each live pane takes over, the pane count, the HUD text at one tick, the shatter sounds and
 * the shake holds. The tests only read these statics.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import dev.ss05.halley.client.FilmSplit;
import dev.ss05.halley.client.FilmView;
import example.Console;
import example.Example;
import java.util.*;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Convergence with Halley, Luna and Proxima on the live split screen, shake HOLD: one run, recorded. */
class ConvergenceSplitTest {
    static Example g;
    static long hitAt;
    static String log;
    /** Game time at which each live pane took over; what the world pass was limited to, visiting the live pane or not. */
    static final Map<Integer, Long> liveFrom = new TreeMap<>();
    static final Set<Integer> onlyOnLive = new TreeSet<>(), onlyOnOthers = new TreeSet<>();
    static final Set<String> text = new HashSet<>();
    static final List<Long> shatter = new ArrayList<>();
    static boolean shakeHold = true, paneCount = true;

    @BeforeAll
    static void run() {
        g = new Example("shooting_star_demo", "star_quartet");
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, e -> {
            // Only the after-sky stage, only while a pane is live and only before hitAt + 40, so
            // each recorded value comes from a split-screen frame.
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY && FilmSplit.liveIndex() >= 0 && g.level.getGameTime() < hitAt + 40)
                (FilmView.holdListener ? onlyOnOthers : onlyOnLive).add(FilmView.only);
        });
        for (String l : List.of("menu stellar_convergence", "key 7", "key 8", "key 9", "key F", "key X", "menu")) g.line(l);
        log = Console.of(() -> {
            g.line("cast stellar_convergence");
            hitAt = ConvergenceClient.active().get(0).hitAt();
            while (CutsceneDirector.playing() != null) {
                g.tick(1);
                long now = g.level.getGameTime();
                // putIfAbsent keeps the first tick each live index was seen; -1 collects the ticks
                // with no live pane.
                liveFrom.putIfAbsent(FilmSplit.liveIndex(), now);
                // The &= fails the count for good if any tick before the shatter shows other than
                // three panes.
                if (now < hitAt + 40) paneCount &= FilmSplit.count() == 3;
                // A single tick, 60 before the hit, samples the drawn HUD text.
                if (now == hitAt - 60) text.addAll(GuiGraphics.drawnText());
                for (var s : g.mc.getSoundManager().takePlayed()) if (s.getPath().equals("convergence_shatter")) shatter.add(now);
                // Must hold on every tick of the film: camera shake held, screen shake left
                // running.
                shakeHold &= StarClientBridge.holdShake() && !StarClientBridge.shakeOff();
            }
        });
    }

    @Test
    void castPlaysTheLiveSplitScreenOnePanePerWeaponThenShattersAndLogsItsTiming() {
        assertTrue(paneCount);
        assertTrue(text.containsAll(List.of("LIVE", "HALLEY", "LUNA", "PROXIMA", "STELLAR CONVERGENCE", "ALL IMPACTS IN 3.0 s")), text::toString);
        // The split runs 40 ticks past the hit, then shatters.
        assertEquals(List.of(hitAt + 40), shatter);
        assertTrue(log.contains("Stellar Convergence's split screen: "), log);
        assertEquals(0, FilmSplit.count());
    }

    @Test
    void threeWeaponsGetA190TickMontageSharedEvenlyWithTheFortyAfterAcrossThePanes() {
        // 190 + 40 ticks over 3 panes: a new live pane every 76.7 ticks from hit - 190.
        assertEquals(Map.of(-1, liveFrom.get(-1), 0, hitAt - 190, 1, hitAt - 113, 2, hitAt - 37), liveFrom);
    }

    @Test
    void eachVisitLimitsTheWorldToItsSkillAndOnlyVisitsAwayFromTheLivePaneHoldTheListener() {
        // Passes made on the live pane saw exactly these three limits; passes made with the hold
        // listener set saw only some of the same.
        assertEquals(Set.of(1, 2, 4), onlyOnLive);
        assertFalse(onlyOnOthers.isEmpty());
        assertTrue(Set.of(1, 2, 4).containsAll(onlyOnOthers));
    }

    @Test
    void shakeHoldKeepsTheScreenShakeButHoldsTheCameraShake() {
        assertTrue(shakeHold);
    }
}
