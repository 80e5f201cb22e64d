/*
 * Describes the Proxima skill to the skill wheel and picker: the id, tier, colour and default key
 * are fixed, while the title, cooldown and power range are read from ProximaInfo and ProximaConfig
 * on every call.
 */
package dev.ss05.halley.compat.v1_6_1;

import com.mojang.blaze3d.platform.InputConstants;

import cyou.rimuru.rimulib.mc1211.skill.Power;
import cyou.rimuru.rimulib.mc1211.skill.Skill;

import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.world.ProximaInfo;

/** The Proxima skill, as the wheel and picker should see it. */
public final class ProximaSkill implements Skill {

    ProximaSkill() { }

    @Override
    public String id() {
        return "proxima";
    }

    public String tier() {
        return "The Shooting Star";
    }

    @Override
    public String title() {
        return ProximaInfo.title();
    }

    @Override
    public int color() {
        return 0xE8294C;
    }

    public int cooldown() {
        return ProximaConfig.tuning().cooldownTicks();
    }

    /**
     * Matches the 840 ticks after which ProximaSpell may finish.
     */
    public int duration() {
        return 840;
    }

    @Override
    public Power power() {
        // The last value follows twice the configured scorch radius.
        return new Power(0.1F, 10.0F, 1.0F, true, ProximaConfig.tuning().scorchRadius() * 2F);
    }

    public float warnAbove() {
        return 3F;
    }

    public int defaultKey() {
        return InputConstants.KEY_Z;
    }

    @Override
    public String toString() {
        return ProximaInfo.title();
    }
}
