package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.mc1211.client.cinematic.Cutscene;

import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.compat.v1_6_1.ConvergenceFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;

/**
 * Every live Stellar Convergence burst on this client, with the skill films held while the caster's own burst runs.
 */
public final class ConvergenceClient {

    /** How long after impact a freshly built skill film is still held. */
    private static final int HOLD_AFTER = 20;

    /** How long after impact a burst stays listed as active. */
    private static final int KEEP_AFTER = 400;

    private record Active(ConvergenceFx fx, Level level) {}

    private static final List<Active> ACTIVE = new ArrayList<>();

    /** Films held during this client's own burst. */
    private static final List<Cutscene> HELD = new ArrayList<>();

    private ConvergenceClient() {}

    static void start(ConvergenceFx fx) {
        Minecraft mc = Minecraft.getInstance();
        // With no level, the burst is neither listed nor shown.
        if (mc.level == null) {
            return;
        }
        ACTIVE.add(new Active(fx, mc.level));
        ConvergenceView.start(fx.target(), mc.level.getGameTime(), fx.hitAt(), fx.colors(), fx.points(), fx.ring());

        if (mine(fx)) {
            // Films held for an earlier burst are dropped, so only films held during this burst
            // are matched to its weapons.
            HELD.clear();
            ConvergenceFilm.start(fx);
        }
    }

    /**
     * Holds a freshly-built skill film while this client's own burst is live, up to
     * {@link #HOLD_AFTER} ticks after impact. Only this client's own burst holds anything;
     * the convergence film itself is never held.
     */
    public static boolean hold(Cutscene film) {
        // The convergence film is refused, so it can never be held by its own burst.
        if (ConvergenceFilm.is(film)) {
            return false;
        }
        for (ConvergenceFx fx : active()) {
            // The level is non-null here, because active() returns an empty list when there is no
            // level. With hitAt 1000, films are held up to and including tick 1020.
            if (mine(fx) && Minecraft.getInstance().level.getGameTime() <= fx.hitAt() + HOLD_AFTER) {
                HELD.add(film);
                return true;
            }
        }
        return false;
    }

    /** Every live burst on this level; bursts from another level or long past impact are dropped. */
    static List<ConvergenceFx> active() {
        Minecraft mc = Minecraft.getInstance();
        if (ACTIVE.isEmpty()) {
            return List.of();
        }

        if (mc.level == null) {
            clear();
            return List.of();
        }

        long now = mc.level.getGameTime();
        // Levels are compared by identity. With hitAt 1000, a burst is kept up to tick 1400 and
        // dropped at 1401.
        ACTIVE.removeIf(a -> a.level() != mc.level || now > a.fx().hitAt() + KEEP_AFTER);

        return ACTIVE.stream().map(Active::fx).toList();
    }

    /**
     * Advances each held film that has no clock of its own and has not finished.
     */
    public static void tickHeld() {
        for (Cutscene film : HELD) {
            // Only films with no clock of their own are advanced here.
            if (film.clock == null && !film.finished()) {
                film.advance();
            }
        }
    }

    /** Films held over the current burst. */
    static List<Cutscene> held() {
        return HELD;
    }

    static boolean mine(ConvergenceFx fx) {
        Minecraft mc = Minecraft.getInstance();
        // A client with no player owns no burst.
        return mc.player != null && fx.casterId() == mc.player.getId();
    }

    public static void clear() {
        ACTIVE.clear();
        HELD.clear();
        ConvergenceFilm.end();
    }
}
