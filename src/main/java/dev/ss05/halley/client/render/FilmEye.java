package dev.ss05.halley.client.render;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/**
 * A camera position hint: while one is set, the eye it supplies stands in for the measured camera position.
 */
public final class FilmEye {

    /** The eye to use in place of the measured one, if any. */
    @Nullable public static volatile Supplier<Vec3> next;

    /**
     * The hinted eye while one is set and supplies a position, the given fallback otherwise.
     * A throwing supplier is ignored.
     */
    public static Vec3 or(Vec3 fallback) {
        // The volatile field is read once, so the check and the call use the same supplier even if
        // it is swapped meanwhile.
        Supplier<Vec3> hint = next;
        if (hint == null) return fallback;
        try {
            Vec3 eye = hint.get();
            // A supplier returning null also gives the fallback.
            return eye != null ? eye : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private FilmEye() {}
}
