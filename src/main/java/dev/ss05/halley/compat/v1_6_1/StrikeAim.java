package dev.ss05.halley.compat.v1_6_1;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/**
 * The spot a {@code /ssa strike <skill> at <pos>} asked for, set only while that
 * command's cast runs.
 */
public final class StrikeAim {

    @Nullable
    private static Vec3 at;

    private StrikeAim() { }

    /** The requested spot, or null when none was given. */
    @Nullable
    public static Vec3 at() {
        return at;
    }

    static void set(@Nullable Vec3 target) {
        at = target;
    }
}
