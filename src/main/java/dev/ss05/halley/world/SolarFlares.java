/*
 * Keeps a static queue of announced flares and fires each one when the game time of its own level
 * reaches its due tick. tick is meant to run regularly: it first drains due entries, then, on
 * overworld ticks that are multiples of 1200, may roll a random flare near a random non-spectator
 * overworld player. schedule picks power, scatter distance and ground target by tier, queues the
 * flare and broadcasts an alert, and fire later hands it to StarBridge. clear empties the queue
 * and resets the spacing timer kept in static fields.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.compat.StarBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Random solar flares: space weather events that are announced to every player in the level and
 * fired after a warning delay through StarBridge.
 *
 * A flare is either rolled as a random event (checked once per minute of game time, using the
 * config's odds) or scheduled directly. A flare only fires while StarBridge is installed; without
 * it the pending flare is dropped rather than postponed.
 */
public final class SolarFlares {

    /**
     * near holds the player's UUID rather than the player, so fire can look the player up again
     * when the flare is due; at is the absolute game tick when it fires.
     */
    private record Pending(ServerLevel level, UUID near, Vec3 target, int tier, float power, long at) {}

    /**
     * Shared by every level; each entry is checked against its own level's clock.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    private static final RandomSource RANDOM = RandomSource.create();
    private static final float DAMAGE = 60f;
    /**
     * Game tick of the last scheduled flare, random or direct; -1 means none yet, so the minimum
     * gap check is skipped.
     */
    private static long last = -1L;

    private SolarFlares() {}

    public static void tick(MinecraftServer server) {
        if (!PENDING.isEmpty()) {
            // fire runs inside removeIf, so a due entry is removed whether or not StarBridge
            // actually starts the flare.
            PENDING.removeIf(p -> {
                if (p.level().getGameTime() < p.at()) {
                    return false;
                }
                fire(p);
                return true;
            });
        }

        ServerLevel overworld = server.overworld();
        long now = overworld.getGameTime();
        ProximaConfig.Tuning t = ProximaConfig.tuning();
        // A random flare is never rolled while another is still pending.
        if (!t.randomFlares() || now % 1200 != 0 || !PENDING.isEmpty() || !StarBridge.installed()) {
            return;
        }
        // The gap is counted in ticks, for example minMinutes 10 requires 12000 ticks since the
        // last scheduled flare.
        if (last >= 0L && now - last < t.minMinutes() * 1200L) {
            return;
        }
        // Passing this 1-in-averageMinutes roll once per game minute gives about one flare per
        // averageMinutes minutes on average.
        if (RANDOM.nextInt(t.averageMinutes()) != 0) {
            return;
        }
        List<ServerPlayer> players = overworld.players().stream().filter(p -> !p.isSpectator()).toList();
        if (players.isEmpty()) {
            return;
        }
        schedule(players.get(RANDOM.nextInt(players.size())), tier(t.maxTier()), t.warningSeconds());
    }

    public static void clear() {
        PENDING.clear();
        last = -1L;
    }

    /**
     * Weighted pick over the tiers up to max. For example, with max.ordinal() 1 the total is 95: a
     * roll of 80 leaves 10 after the first weight and -15 after the second, giving tier 2.
     */
    private static int tier(ProximaConfig.FlareTier max) {
        int[] weights = {70, 25, 5};
        int total = 0;
        for (int i = 0; i <= max.ordinal(); i++) {
            total += weights[i];
        }
        int roll = RANDOM.nextInt(total);
        for (int i = 0; i <= max.ordinal(); i++) {
            roll -= weights[i];
            if (roll < 0) {
                return i + 1;
            }
        }
        return 1;
    }

    /** Schedule a flare of this tier near the given player after the warning delay. */
    public static void schedule(ServerPlayer near, int tier, int warningSeconds) {
        ServerLevel level = near.serverLevel();
        // Power ranges are 0.2 to 0.5 for tier 1, 0.5 to 1.2 for tier 2, and 1.0 to 2.0 for any
        // other tier.
        float power = switch (tier) {
            case 1 -> 0.2f + RANDOM.nextFloat() * 0.3f;
            case 2 -> 0.5f + RANDOM.nextFloat() * 0.7f;
            default -> 1.0f + RANDOM.nextFloat() * 1.0f;
        };
        // Distance from the player in blocks: 100 to 400 for tier 1, 20 to 80 for tier 2, and 150
        // to 270 for higher tiers.
        double scatter = switch (tier) {
            case 1 -> 100.0 + RANDOM.nextDouble() * 300.0;
            case 2 -> 20.0 + RANDOM.nextDouble() * 60.0;
            default -> 150.0 + RANDOM.nextDouble() * 120.0;
        };
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        double x = near.getX() + Math.cos(angle) * scatter;
        double z = near.getZ() + Math.sin(angle) * scatter;
        Vec3 target = new Vec3(x, ground(level, x, z, near.getY()), z);
        // Warning seconds become ticks at 20 per second, so 30 s fires 600 ticks later.
        PENDING.add(new Pending(level, near.getUUID(), target, tier, power, level.getGameTime() + warningSeconds * 20L));
        last = level.getGameTime();
        HalleyAddon.LOG.info("Solar flare announced: tier {} ({}-class) at {}, {} near {}, in {} s",
                tier, ProximaParams.flareClass(power), (int) target.x, (int) target.z,
                near.getGameProfile().getName(), warningSeconds);
        Component alert = alert(tier, power, target, warningSeconds);
        for (ServerPlayer p : level.players()) {
            p.sendSystemMessage(alert);
        }
    }

    private static Component alert(int tier, float power, Vec3 target, int seconds) {
        // Uses "a" when the class text starts with C and "an" otherwise.
        String cls = ProximaParams.flareClass(power).startsWith("C")
                ? "a " + ProximaParams.flareClass(power) : "an " + ProximaParams.flareClass(power);
        // The int casts truncate toward zero, so -12.7 is shown as -12.
        String where = String.format(Locale.ROOT, "%d, %d", (int) target.x, (int) target.z);
        return switch (tier) {
            case 1 -> Component.literal("Space weather: " + cls + "-class solar flare will light up the sky in "
                    + seconds + " s.").withStyle(ChatFormatting.YELLOW);
            case 2 -> Component.literal("Space weather alert: " + cls + "-class solar flare strikes near "
                    + where + " in " + seconds + " s. Its light burns: get under "
                    + ProximaConfig.tuning().shelterBlocks() + " solid blocks!").withStyle(ChatFormatting.GOLD);
            default -> Component.literal("SPACE WEATHER EMERGENCY: " + cls + "-class flare and a coronal mass"
                    + " ejection hit " + where + " in " + seconds + " s. Take shelter deep underground or get far"
                    + " away!").withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        };
    }

    private static void fire(Pending p) {
        ServerLevel level = p.level;
        // Falls back to the first non-spectator in the same level when the original player has
        // logged out or changed level.
        ServerPlayer near = level.getServer().getPlayerList().getPlayer(p.near);
        if (near == null || near.level() != level) {
            near = level.players().stream().filter(q -> !q.isSpectator()).findFirst().orElse(null);
        }
        // Without a player in the level or without StarBridge the flare is dropped.
        if (near == null || !StarBridge.installed()) {
            return;
        }
        float power = p.power();
        HalleyAddon.LOG.info("Solar flare: tier {} at {}, {}", p.tier(), (int) p.target().x, (int) p.target().z);
        StarBridge.startFlare(near, p.target(), RANDOM.nextLong(),
                ProximaParams.flare(power, p.tier()), new CastTuning(power, DAMAGE, 1.0f));
    }

    /**
     * Floors to block coordinates, so x of -0.5 becomes -1, and shifts by 4 to get the chunk. If
     * that chunk isn't loaded, the player's Y is used instead of the heightmap.
     */
    private static double ground(ServerLevel level, double x, double z, double fallback) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        if (!level.hasChunk(bx >> 4, bz >> 4)) {
            return fallback;
        }
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
    }
}
