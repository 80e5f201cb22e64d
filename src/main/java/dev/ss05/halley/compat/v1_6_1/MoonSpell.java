/*
 * Runs a moon strike on the server. The constructor plans it from the caster's position to the
 * target and hands the plan to a MoonStrike. The shared Spell loop then ticks the MoonStrike until
 * finished() holds, and calls end() on it last.
 */
package dev.ss05.halley.compat.v1_6_1;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.world.MoonStrike;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

final class MoonSpell extends Spell {

    private final MoonStrike strike;
    /** Past the cast, the world effect alone is given this long to settle. */
    private static final int MAX_EXTRA = 6000;

    MoonSpell(ServerPlayer caster, Vec3 target, long seed, MoonParams params,
              CastTuning tuning) {
        // Must run first, because the base class sets the level, origin and stored target that are
        // used below.
        super(TssLink.MOON, caster, target, seed, tuning);
        MoonPlan plan = new MoonPlan(origin, this.target, seed, params);
        this.strike = new MoonStrike(level, plan, caster, tuning);
    }

    @Override
    protected void onTick(int t) {
        strike.tick(t, caster);
    }

    @Override
    protected boolean finished() {
        // Finishes only after 670 ticks, and then either once the world effect is done or after
        // MAX_EXTRA more ticks. For example, at age 6671 extra is 6001, so the strike stops
        // whatever its state.
        int extra = age - 670;
        return extra > 0 && (strike.worldDone() || extra > MAX_EXTRA);
    }

    @Override
    protected int[] fxParams() {
        return strike.plan().params.encode();
    }

    @Override
    protected double reach() {
        return strike.plan().blastRadius();
    }

    @Override
    protected boolean worldDone() {
        return strike.worldDone();
    }

    @Override
    protected double planClock(double clock) {
        return strike.plan().warp(clock);
    }

    @Override
    protected void onEnd() {
        strike.end();
    }
}
