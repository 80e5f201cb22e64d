package dev.ss05.halley.client;

import javax.annotation.Nullable;

/**
 * Shared switches for film composition: a bit mask of the views drawn this frame and a
 * few flags and a hook set by other parts of the client.
 */
public final class FilmView {
    /**
     * Bits for shows(); views combine with OR.
     */
    public static final int HALLEY = 1 << 0;
    public static final int LUNA = 1 << 1;
    public static final int PROXIMA = 1 << 2;
    public static final int CONVERGENCE = 1 << 3;

    /** Bit mask being composed this frame; -1 = everything. */
    public static volatile int only = -1;

    public static volatile boolean holdListener;

    public static volatile boolean filmPlaying;

    /** Hook run by {@link #runFrameStart()}; may be null. */
    @Nullable
    public static volatile Runnable frameStart;

    private FilmView() {
    }

    /**
     * A negative mask shows everything. With only = LUNA | PROXIMA (6), shows(HALLEY) is false.
     */
    public static boolean shows(int bit) {
        int mask = only;
        return mask < 0 || (mask & bit) != 0;
    }

    public static void runFrameStart() {
        // Reads the volatile once, so a concurrent null between the check and the run can't throw.
        Runnable hook = frameStart;
        if (hook != null) {
            hook.run();
        }
    }

    /**
     * Leaves filmPlaying and frameStart as they are.
     */
    public static void reset() {
        only = -1;
        holdListener = false;
    }
}
