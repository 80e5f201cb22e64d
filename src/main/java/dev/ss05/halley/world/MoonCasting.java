/*
 * Handles a Luna cast with the same three checks as Halley: enabled, not already falling, and
 * ground to aim at. Each failed check sends the player a denial and returns false. The parameters
 * also take the offset from the caster to the target, and turn on epic mode if the player has it
 * on.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.EpicMode;
import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.compat.StarBridge;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** The remote's Luna key: refuse out loud, or aim and drop the moon. */
public final class MoonCasting {
    /**
     * One source, shared by all casts, that gives each moon's plan its seed.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    private MoonCasting() {}

    /** True once the moon is falling. */
    public static boolean cast(ServerPlayer p, CastTuning t) {
        MoonConfig.Tuning c = MoonConfig.tuning();
        if (!c.enabled()) {
            StarBridge.deny(p, "Luna is switched off on this server");
            return false;
        }
        if (StarBridge.alreadyFlying(true, p)) {
            StarBridge.deny(p, "Luna is already falling");
            return false;
        }
        Vec3 target = StarBridge.aimGround(p, c.reach(), 260);
        if (target == null) {
            StarBridge.deny(p, "Nothing to aim Luna at");
            return false;
        }
        // The moon comes in over the caster's shoulder and rests a little past the mark.
        // The aim lies inside the ground's top block; the first air above it is the next whole y.
        MoonParams params = MoonParams.of(c, Mth.floor(target.y), target.subtract(p.position()), t.power())
            .withEpic(EpicMode.on(p));
        // The seed comes from the shared RANDOM, as with Halley.
        StarBridge.startMoon(p, target, RANDOM.nextLong(), params, t);
        return true;
    }
}
