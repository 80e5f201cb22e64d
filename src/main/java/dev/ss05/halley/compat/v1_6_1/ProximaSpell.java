package dev.ss05.halley.compat.v1_6_1;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.world.ProximaStrike;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The Proxima strike, as the server carries it from its first tick to the last.
 * The second constructor is for strikes that begin without a caster, starting at
 * the plan's own start tick.
 */
final class ProximaSpell extends Spell {

    private final ProximaStrike strike;

    ProximaSpell(ServerPlayer caster, Vec3 target, long seed, ProximaParams params,
                 CastTuning tuning) {
        super(TssLink.PROXIMA, caster, target, seed, tuning);
        this.strike = new ProximaStrike(level, new ProximaPlan(this.target, seed, params),
                caster, tuning);
    }

    ProximaSpell(ServerPlayer near, Vec3 target, long seed, ProximaParams params,
                 CastTuning tuning, boolean natural) {
        // Age and clock start at the plan's start tick, and the strike has no caster, so it is
        // ticked with a null caster.
        super(TssLink.PROXIMA, near, target, seed, tuning, params.startTick());
        this.strike = new ProximaStrike(level, new ProximaPlan(this.target, seed, params),
                null, tuning);
    }

    @Override
    protected void onTick(int t) {
        strike.tick(t, caster);
    }

    @Override
    protected boolean finished() {
        // 840 is ProximaSkill.duration(). At age 900, extra is 60; past 6000 extra ticks it ends
        // even if the world effect is still running.
        int extra = age - 840;
        return extra > 0 && (strike.worldDone() || extra > MAX_EXTRA);
    }

    @Override
    protected int[] fxParams() {
        return strike.plan().params.encode();
    }

    @Override
    protected double reach() {
        ProximaPlan plan = strike.plan();
        // The larger of the two: a scorch radius of 40 gives 50, so a wave reach of 60 would win.
        return Math.max(plan.params.scorchRadius() * 1.25, plan.waveReach());
    }

    @Override
    protected boolean worldDone() {
        return strike.worldDone();
    }

    @Override
    protected void onEnd() {
        strike.end();
    }

    /** Past the cast, the world effect alone is given this long to settle. */
    private static final int MAX_EXTRA = 6_000;
}
