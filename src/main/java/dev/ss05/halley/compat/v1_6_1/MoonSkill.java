/*
 * Describes the moon skill to the skill wheel and picker: the id, tier, colour and default key are
 * fixed, while the title, cooldown and power range are read from MoonInfo and MoonConfig on every
 * call, so changed settings show up at once.
 */
package dev.ss05.halley.compat.v1_6_1;

import com.mojang.blaze3d.platform.InputConstants;

import cyou.rimuru.rimulib.mc1211.skill.Power;
import cyou.rimuru.rimulib.mc1211.skill.Skill;

import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.world.MoonInfo;

/** The moon skill, as the wheel and picker should see it. */
public final class MoonSkill implements Skill {

    MoonSkill() { }

    @Override
    public String id() {
        return "luna";
    }

    public String tier() {
        return "The Shooting Star";
    }

    @Override
    public String title() {
        return MoonInfo.title();
    }

    @Override
    public int color() {
        return 0xFFC93C;
    }

    public int cooldown() {
        return MoonConfig.tuning().cooldownTicks();
    }

    /**
     * Matches the 670 ticks after which MoonSpell may finish.
     */
    public int duration() {
        return 670;
    }

    @Override
    public Power power() {
        // The last value follows the configured moon radius, doubled.
        return new Power(0.1F, 10.0F, 1.0F, true, MoonConfig.tuning().moonRadius() * 2F);
    }

    public float warnAbove() {
        return 2F;
    }

    public int defaultKey() {
        return InputConstants.KEY_N;
    }

    @Override
    public String toString() {
        return MoonInfo.title();
    }
}
