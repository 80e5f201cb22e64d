package dev.ss05.halley.compat.v1_6_1;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.world.HalleyStrike;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Runs a Halley strike as a {@link Spell}; each hook delegates to the {@link HalleyStrike}. */
final class HalleySpell extends Spell {

    private final HalleyStrike strike;

    HalleySpell(ServerPlayer caster, Vec3 target, long seed, HalleyParams params, CastTuning tuning) {
        super(TssLink.SKILL, caster, target, seed, tuning);
        // The plan uses the target field set by Spell's constructor, not the raw parameter.
        HalleyPlan plan = new HalleyPlan(origin, this.target, caster.getYRot(), seed, params);
        this.strike = new HalleyStrike(level, plan, caster, tuning);
    }

    @Override
    protected void onTick(int t) {
        strike.tick(t, caster);
    }

    @Override
    protected boolean finished() {
        // Ends once the plan's duration has passed and the world work is done, or MAX_EXTRA ticks
        // after that at the latest.
        int extra = age - strike.plan().duration;
        // Example: duration 400 and age 450 give extra 50. The spell ends once the world work is
        // done, and at age 6401 it ends regardless.
        return extra > 0 && (strike.worldDone() || extra > MAX_EXTRA);
    }

    /** The most ticks past the plan's duration to wait for the world work to finish. */
    private static final int MAX_EXTRA = 6000;

    @Override
    protected int[] fxParams() {
        return strike.plan().params.encode();
    }

    @Override
    protected double reach() {
        // The far edge of its effect: the blast ring or the trench (plus its width), whichever is
        // farther.
        HalleyParams p = strike.plan().params;
        // Example: crater radius 20 with blast reach 4 gives 80; trench length 90 plus width 12
        // gives 102; the reach is 102.
        return Math.max(p.craterRadius() * p.blastReach(), p.trenchLength() + p.trenchWidth());
    }

    @Override
    protected boolean worldDone() {
        return strike.worldDone();
    }

    @Override
    protected void onEnd() {
        strike.end();
    }
}
