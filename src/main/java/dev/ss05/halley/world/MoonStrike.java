/*
 * Drives one Luna strike through the ticks of a MoonPlan. The caster is protected from 60 ticks
 * before CONTACT to 40 after SETTLE. At CONTACT it creates a MoonBuild, which owns all block work,
 * and blasts the creatures around. At SETTLE it tells the build the moon is in. From CONTACT on,
 * the build is ticked every tick. worldDone() and end() both defer to the build's own state.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.Evac;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.compat.StarBridge;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Luna in the world: at the contact the creatures under the moon and in its crater are erased and
 * those out to the blast radius hit, and {@link MoonBuild} starts carving the crater; once the moon
 * has come to rest it is filled. The caster is warded while in reach and, with their evac choice
 * on, lifted clear just before the contact; otherwise their own columns are spared.
 */
public final class MoonStrike {
    private final ServerLevel level;
    private final MoonPlan plan;
    private final CastTuning tuning;
    /**
     * Null until CONTACT; from then on it is ticked every tick.
     */
    @Nullable private MoonBuild build;
    /**
     * Keeps the evac lift to a single use per strike.
     */
    private boolean lifted;

    public MoonStrike(ServerLevel level, MoonPlan plan, @Nullable ServerPlayer caster, CastTuning tuning) {
        this.level = level;
        this.plan = plan;
        this.tuning = tuning;
    }

    public MoonPlan plan() {
        return plan;
    }

    /** Plan tick t; every tick runs once, in order. */
    public void tick(int t, @Nullable ServerPlayer caster) {
        double reach = plan.blastRadius();
        // near is worked out once per tick and used both for the protection window and for sparing
        // the caster's ground at CONTACT.
        boolean near = caster != null && plan.horizontal(caster.getX(), caster.getZ()) <= reach;
        // The window runs from 60 ticks before contact to 40 ticks after settling.
        if (near && t >= MoonPlan.CONTACT - 60 && t <= MoonPlan.SETTLE + 40) {
            // The lift needs evac on and comes no earlier than 20 ticks before contact.
            if (!lifted && t >= MoonPlan.CONTACT - 20 && Evac.on(caster)) {
                lifted = true;
                StarBridge.liftClear(caster, plan.target, 48, reach + 16, 200, !caster.onGround());
            }
            if (t % 10 == 0) StarBridge.ward(caster);
        }
        if (t == MoonPlan.CONTACT) {
            // A caster who stays keeps the ground under their feet.
            BlockPos spared = caster != null && !lifted && near ? BlockPos.containing(caster.position()) : null;
            build = new MoonBuild(level, plan, plan.params.craterRadius(), plan::craterFloor, this::surface, spared);
            // The blast runs after the build is created, in the same tick.
            blast(caster);
        }
        if (build != null) {
            // moon() is called before this tick's build.tick(), so the settle tick already builds
            // with the moon in.
            if (t == MoonPlan.SETTLE) build.moon();
            build.tick();
        }
    }

    /** Erases the creatures under the moon and in its crater, and hits those out to the blast radius. */
    private void blast(@Nullable ServerPlayer caster) {
        double reach = plan.blastRadius();
        double crater = plan.params.craterRadius();
        double moon = plan.params.moonRadius();
        Vec3 c = plan.target;
        // The box reaches crater depth below the target and the blast radius elsewhere; distances
        // are checked per creature below.
        AABB box = new AABB(c.x - reach, c.y - crater, c.z - reach, c.x + reach, c.y + reach, c.z + reach);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, e -> StarBridge.affects(e, caster))) {
            double d = plan.horizontal(e.getX(), e.getZ());
            // Being under the moon is measured from restCentre, not from the target. A moon radius
            // of 10 therefore erases a creature 8 blocks from the rest point even when it stands
            // 30 blocks from the target, beyond a crater radius of 20.
            boolean under = Math.hypot(e.getX() - plan.restCentre.x, e.getZ() - plan.restCentre.z) <= moon;
            if (d <= crater || under) {
                StarBridge.erase(level, e, caster);
            } else if (d <= reach) {
                StarBridge.hit(level, e, caster, tuning.damage());
            }
        }
    }

    /** Shattered ground on the crater's floor; water is left as it is. */
    @Nullable
    private BlockState surface(int x, int y, int z, BlockState floor) {
        if (!floor.getFluidState().isEmpty()) return null;
        // A hash below 0.4 lays blackstone, otherwise coarse dirt.
        return (plan.hash(x, y, z) < 0.4 ? Blocks.BLACKSTONE : Blocks.COARSE_DIRT).defaultBlockState();
    }

    /** True once the moon is in and every loaded chunk of its crater and sphere is built. */
    public boolean worldDone() {
        // False until CONTACT, since there is no build before then.
        return build != null && build.settled() && build.loadedDone();
    }

    /** Hands unfinished building to MoonBuild to finish in the background. */
    public void end() {
        // Before CONTACT there is nothing to hand over.
        if (build != null) build.end();
    }
}
