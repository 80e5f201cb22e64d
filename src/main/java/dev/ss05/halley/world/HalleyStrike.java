/*
 * Drives one Halley strike through the ticks of a HalleyPlan. At TOUCHDOWN it starts an Excavation
 * for the trench, which is cut as far as the comet has ploughed. At the landing tick it starts a
 * second Excavation for the crater and blasts nearby creatures. Both carvings are worked a bounded
 * number of columns per tick, the trench by distance ploughed and the crater by a radius that
 * grows each tick. worldDone() tells the owner when the strike has finished with the world, and
 * end() hands any unfinished carving to the background.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.Evac;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.compat.StarBridge;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Halley in the world: the trench carved behind the ploughing comet, then at the landing the
 * crater, the creatures in it erased and those out to the blast reach hit. The caster is warded
 * while in reach and, with their evac choice on, lifted clear before the touchdown.
 */
public final class HalleyStrike {
    /** Columns a carving works per tick. */
    private static final int RATE = 2048;

    private final ServerLevel level;
    private final HalleyPlan plan;
    private final CastTuning tuning;
    /**
     * Null until TOUCHDOWN, and stays null when the plan has no trench length.
     */
    @Nullable private Excavation trench;
    /**
     * Null until the landing tick.
     */
    @Nullable private Excavation crater;
    /**
     * Set only at the landing tick, so worldDone() cannot report done before then.
     */
    private boolean landed;
    /**
     * Keeps the evac lift to a single use per strike.
     */
    private boolean lifted;

    public HalleyStrike(ServerLevel level, HalleyPlan plan, @Nullable ServerPlayer caster, CastTuning tuning) {
        this.level = level;
        this.plan = plan;
        this.tuning = tuning;
    }

    public HalleyPlan plan() {
        return plan;
    }

    /** Plan tick t; every tick runs once, in order. */
    public void tick(int t, @Nullable ServerPlayer caster) {
        HalleyParams p = plan.params;
        // The caster counts as near out to whichever reaches farther: the blast ring or the
        // trench. For example, crater radius 20 with blast reach 2 gives 40, and trench length 30
        // plus width 6 gives 36, so reach is 40.
        double reach = Math.max(p.craterRadius() * p.blastReach(), p.trenchLength() + p.trenchWidth());
        // The caster is protected only from 40 ticks before touchdown to 40 ticks after landing,
        // and only while within reach of the target horizontally.
        if (caster != null && t >= HalleyPlan.TOUCHDOWN - 40 && t <= plan.landing + 40
                && plan.horizontal(caster.getX(), caster.getZ()) <= reach) {
            // The lift comes no earlier than 20 ticks before touchdown and needs the caster's evac
            // choice on.
            if (!lifted && t >= HalleyPlan.TOUCHDOWN - 20 && Evac.on(caster)) {
                lifted = true;
                StarBridge.liftClear(caster, plan.target, 48, reach + 16, 200, !caster.onGround());
            }
            // The ward is renewed every tenth tick of the window, not every tick.
            if (t % 10 == 0) StarBridge.ward(caster);
        }
        if (t == HalleyPlan.TOUCHDOWN && p.trenchLength() > 0) {
            // The trench's excavation covers trench length plus width around the touchdown point.
            // Its floor comes from plan.trenchFloor and its top from surface().
            trench = StarBridge.excavate(level, plan.touchdown, p.trenchLength() + p.trenchWidth(),
                    plan::trenchFloor, this::surface, null, "halley_trench", RATE, null);
        }
        if (trench != null && !trench.done()) {
            // The trench is cut as far as the comet has ploughed, all of it once it has landed.
            trench.tick(t >= plan.landing ? Double.MAX_VALUE : plan.ploughed(t) + p.trenchWidth());
        }
        if (t == plan.landing) {
            landed = true;
            // The crater's excavation radius is 1.1 times the crater radius plus 1, so a crater
            // radius of 20 gives 23.
            crater = StarBridge.excavate(level, plan.target, p.craterRadius() * 1.1 + 1, plan::craterFloor,
                    this::surface, null, "halley_crater", RATE, null);
            // The blast runs in the same tick the crater excavation is created.
            blast(caster);
        }
        if (crater != null && !crater.done()) {
            // The carved radius grows by the larger of 2 and r/8 per tick, starting at the landing
            // tick. With r = 40 it carves 5 blocks out at landing, then 10, 15 and so on. With r =
            // 8 it grows 2 per tick.
            crater.tick((t - plan.landing + 1) * Math.max(2.0, p.craterRadius() / 8.0));
        }
    }

    /** Erases the creatures in the crater and hits those out to the blast reach. */
    private void blast(@Nullable ServerPlayer caster) {
        double r = plan.params.craterRadius();
        double reach = r * plan.params.blastReach();
        Vec3 c = plan.target;
        // The box reaches r below the target and the blast reach above it and to the sides. Its
        // corners lie outside the reach and are filtered by the horizontal distance below.
        AABB box = new AABB(c.x - reach, c.y - r, c.z - reach, c.x + reach, c.y + reach, c.z + reach);
        // StarBridge.affects, given the caster, decides which creatures count at all.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, e -> StarBridge.affects(e, caster))) {
            double d = plan.horizontal(e.getX(), e.getZ());
            // A creature inside the crater radius is erased, one out to the reach takes
            // tuning.damage(), and one further away in the box's corners is left alone.
            if (d <= r) {
                StarBridge.erase(level, e, caster);
            } else if (d <= reach) {
                StarBridge.hit(level, e, caster, tuning.damage());
            }
        }
    }

    /** Scorched ground on the crater's and the trench's floor; water is left as it is. */
    @Nullable
    private BlockState surface(int x, int y, int z, BlockState floor) {
        if (!floor.getFluidState().isEmpty()) return null;
        float n = plan.noise(x, y, z);
        // Noise below 0.35 gives blackstone, up to 0.6 basalt, and above that coarse dirt, so a
        // value of 0.5 lays basalt.
        return (n < 0.35f ? Blocks.BLACKSTONE : n < 0.6f ? Blocks.BASALT : Blocks.COARSE_DIRT).defaultBlockState();
    }

    /** True once the comet has landed and its crater and trench are carved. */
    public boolean worldDone() {
        // A carving that was never started (null) counts as done, but the landed flag still holds
        // this false until the landing tick.
        return landed && (trench == null || trench.done()) && (crater == null || crater.done());
    }

    /** Leaves unfinished carving to carry on in the background. */
    public void end() {
        // Only carvings still unfinished are handed on; finished ones are dropped with the strike.
        if (trench != null && !trench.done()) trench.linger();
        if (crater != null && !crater.done()) crater.linger();
    }
}
