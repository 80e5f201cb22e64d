/*
 * Describes Stellar Convergence as a Skill using only fixed values: its id, tier label, title,
 * colour, B as the default key, a one-minute cooldown, a 653-tick duration and its power range.
 */
package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.mc1211.skill.Power;
import cyou.rimuru.rimulib.mc1211.skill.Skill;

/** Stellar Convergence as a skill: casting it fires the weapons picked on its plate together. */
public final class ConvergenceSkill implements Skill {

    /**
     * Package-private, so only code in this package can create the skill.
     */
    ConvergenceSkill() {}

    public static final String ID = "stellar_convergence";

    public static final int COLOR = 0xE6DCFF;
    public static final int DEFAULT_KEY = com.mojang.blaze3d.platform.InputConstants.KEY_B;
    /** One minute. */
    private static final int COOLDOWN = 1200;

    @Override
    public String id() { return ID; }

    public String tier() { return "The Shooting Star"; }

    @Override
    public String title() { return "SA-00 · Stellar Convergence"; }

    @Override
    public int color() { return COLOR; }

    public int cooldown() { return COOLDOWN; }

    public int duration() { return 653; }

    /**
     * A new Power is built on every call; its last argument is 0 here, where HalleySkill derives
     * it from the configured crater radius.
     */
    @Override
    public Power power() { return new Power(0.1f, 10.0f, 1.0f, true, 0.0f); }
    public float warnAbove() { return 2.0f; }

    /** B by default. */
    public int defaultKey() {
        return com.mojang.blaze3d.platform.InputConstants.KEY_B;
    }

    @Override
    public String toString() { return title(); }
}
