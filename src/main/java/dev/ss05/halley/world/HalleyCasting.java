/*
 * Handles a Halley cast by running three checks in order: is Halley enabled, is one already
 * flying, and is there ground in reach to aim at. Each failed check sends the player a denial and
 * returns false. When all three pass, it hands the target, a fresh random seed and parameters
 * built from config, target height and cast power to StarBridge.startHalley.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.compat.StarBridge;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** The remote's Halley key: refuse out loud, or aim and send the comet. */
public final class HalleyCasting {
    /**
     * One source, shared by all casts, that gives each comet's plan its seed.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    private HalleyCasting() {}

    /** True once the comet is on its way. */
    public static boolean cast(ServerPlayer p, CastTuning t) {
        HalleyConfig.Tuning c = HalleyConfig.tuning();
        if (!c.enabled()) {
            StarBridge.deny(p, "Halley is switched off on this server");
            return false;
        }
        if (StarBridge.alreadyFlying(false, p)) {
            StarBridge.deny(p, "Halley is already flying");
            return false;
        }
        Vec3 target = StarBridge.aimGround(p, c.reach(), 260);
        if (target == null) {
            StarBridge.deny(p, "Nothing to aim Halley at");
            return false;
        }
        // Mth.floor turns the aim point into a whole block height, so an aim at y 64.7 builds its
        // parameters for height 64.
        StarBridge.startHalley(p, target, RANDOM.nextLong(), HalleyParams.of(c, Mth.floor(target.y), t.power()), t);
        return true;
    }
}
