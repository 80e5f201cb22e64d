package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;

import dev.ss05.halley.HalleyConfig;

/** Holds cast tuning to the server's configured {@link HalleyConfig.Limits}. */
public final class Limits {

    private Limits() {}

    /**
     * Caps power at the skill's initial power times the power limit (never below the skill's
     * minimum), damage at the damage limit, and speed at the speed limit. A power or damage limit
     * of 0 or less means no cap.
     */
    public static float[] hold(Skill skill, float power, float damage, float speed) {
        HalleyConfig.Limits limits = HalleyConfig.limits();
        float held = power;
        // With no power limit, or no skill or power range, power passes through unchanged.
        if (limits.power() > 0 && skill != null) {
            cyou.rimuru.rimulib.mc1211.skill.Power range = skill.power();
            if (range != null) {
                // Example: initial power 1 and a limit of 3 cap power at 3, but never below the
                // skill's minimum.
                held = Math.min(power, Math.max(range.min(), range.initial() * limits.power()));
            }
        }
        // Speed is always capped, with no opt-out for limits of 0 or less.
        return new float[] {held, limits.damage() > 0 ? Math.min(damage, limits.damage()) : damage,
                Math.min(speed, limits.speed())};
    }

    /** The same caps applied to a {@link Tuning}. */
    static Tuning hold(Skill skill, Tuning t) {
        float[] held = hold(skill, t.power(), t.damage(), t.speed());
        // width is not capped.
        return new Tuning(held[0], held[1], held[2], t.width());
    }
}
