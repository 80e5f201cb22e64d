/*
 * Handles a Proxima cast: it checks Proxima is enabled and that this player has no Proxima
 * running, then aims at ground. Each failed check sends the player a denial and returns false. On
 * success the target, a fresh seed and parameters built from cast power go to
 * StarBridge.startProxima.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.compat.StarBridge;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** The remote's Proxima key: refuse out loud, or aim and fire the flare. */
public final class ProximaCasting {
    private static final RandomSource RANDOM = RandomSource.create();

    private ProximaCasting() {}

    /** True once the strike has begun. */
    public static boolean cast(ServerPlayer p, CastTuning t) {
        if (!ProximaConfig.tuning().enabled()) {
            StarBridge.deny(p, "Proxima is switched off on this server");
            return false;
        }
        if (StarBridge.proximaRunning(p)) {
            StarBridge.deny(p, "Proxima is already running");
            return false;
        }
        // The aim's reach comes from Halley's configuration, not Proxima's.
        Vec3 target = StarBridge.aimGround(p, HalleyConfig.tuning().reach(), 260);
        if (target == null) {
            StarBridge.deny(p, "Nothing to aim Proxima at");
            return false;
        }
        // Unlike the other casts, the parameters here are built from the cast power alone.
        StarBridge.startProxima(p, target, RANDOM.nextLong(), ProximaParams.of(t.power()), t);
        return true;
    }
}
