/*
 * Describes Halley's Comet as a Skill: cooldown, duration and power are read from HalleyConfig's
 * tuning on every call, so they follow the current config, while title and toString both come from
 * HalleyInfo.
 */
package dev.ss05.halley.compat.v1_6_1;

import com.mojang.blaze3d.platform.InputConstants;

import cyou.rimuru.rimulib.mc1211.skill.Power;
import cyou.rimuru.rimulib.mc1211.skill.Skill;

import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.world.HalleyInfo;

/** Halley's Comet as a skill. */
public final class HalleySkill implements Skill {

    HalleySkill() {}

    @Override
    public String id() { return "halley"; }

    public String tier() { return "The Shooting Star"; }

    @Override
    public String title() { return HalleyInfo.title(); }

    @Override
    public int color() { return 7334143; }

    /**
     * The configured cooldown in ticks, read anew on each call.
     */
    public int cooldown() { return HalleyConfig.tuning().cooldownTicks(); }

    /** The plan's duration for the configured trench length. */
    public int duration() { return HalleyPlan.durationFor(HalleyConfig.tuning().trenchLength()); }

    @Override
    public Power power() {
        // The last argument is twice the configured crater radius, so a radius of 30 gives 60.
        return new Power(0.1f, 10.0f, 1.0f, true, HalleyConfig.tuning().craterRadius() * 2.0f);
    }

    public float warnAbove() {
        return 3.0f;
    }

    /** O by default. */
    public int defaultKey() {
        return InputConstants.KEY_O;
    }

    @Override
    public String toString() {
        return HalleyInfo.title();
    }
}
