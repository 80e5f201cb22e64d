/*
 * Forwards every call from this addon to a StarLink implementation, which is loaded by class name
 * only when the other mod is present. link is the only state: install sets it once, and each
 * forwarding method checks it. While it is empty they answer false, null or nothing, so callers
 * need no separate presence check. install must run before the other calls can have any effect,
 * including installClient.
 */
package dev.ss05.halley.compat;

import com.mojang.brigadier.CommandDispatcher;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.OtherAddons;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.world.Excavation;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The one way into The Shooting Star. It holds a {@link StarLink} once installed; until then (or
 * without that mod) every call does nothing and answers false or null.
 */
public final class StarBridge {
    /** The Shooting Star's mod id. */
    private static final String STAR_MOD = "shooting_star_demo";

    /** Null until install() succeeds. */
    private static StarLink link;

    private StarBridge() {}

    /**
     * Installs the link when The Shooting Star is loaded. The link is made by name, so neither it
     * nor the mod's classes load without that mod. A failure is logged and leaves it uninstalled.
     */
    public static void install() {
        // Returns at once when already installed, so repeated calls never make a second link.
        if (link != null || !OtherAddons.loaded(STAR_MOD)) return;
        try {
            // Reflection keeps any direct reference to the implementation out of this class, so
            // its classes load only on this path.
            StarLink made = (StarLink) Class.forName("dev.ss05.halley.compat.v1_6_1.TssLink")
                .getDeclaredConstructor().newInstance();
            made.install();
            // Assigned only after made.install() returns, so a link whose install threw is never
            // kept and a later install call tries again.
            link = made;
        } catch (Exception | LinkageError e) {
            HalleyAddon.LOG.error("Couldn't join The Shooting Star; the addon's skills stay off", e);
        }
    }

    public static boolean installed() { return link != null; }

    /**
     * Does nothing unless install has already succeeded, so install must be called first.
     */
    public static void installClient() { if (link != null) link.installClient(); }

    public static void tick(MinecraftServer server) { if (link != null) link.tick(server); }

    public static void clear() { if (link != null) link.clear(); }

    /** Drops what is kept for a player who left. */
    public static void forget(UUID player) { if (link != null) link.forget(player); }

    /**
     * The start methods drop the request silently without the link; installed tells callers
     * beforehand whether anything will happen.
     */
    public static void startHalley(ServerPlayer caster, Vec3 target, long seed, HalleyParams params, CastTuning tuning) {
        if (link != null) link.startHalley(caster, target, seed, params, tuning);
    }

    public static void startMoon(ServerPlayer caster, Vec3 target, long seed, MoonParams params, CastTuning tuning) {
        if (link != null) link.startMoon(caster, target, seed, params, tuning);
    }

    public static void startProxima(ServerPlayer caster, Vec3 target, long seed, ProximaParams params, CastTuning tuning) {
        if (link != null) link.startProxima(caster, target, seed, params, tuning);
    }

    public static void startFlare(ServerPlayer near, Vec3 target, long seed, ProximaParams params, CastTuning tuning) {
        if (link != null) link.startFlare(near, target, seed, params, tuning);
    }

    /**
     * False without the link, which callers see the same as no Proxima strike running for the
     * player.
     */
    public static boolean proximaRunning(ServerPlayer player) { return link != null && link.proximaRunning(player); }

    public static boolean alreadyFlying(boolean moon, ServerPlayer player) {
        return link != null && link.alreadyFlying(moon, player);
    }

    /** Where the player aims on the ground, or null without the link. */
    public static Vec3 aimGround(ServerPlayer player, double range, double dip) {
        // Null also comes back when the link is absent, so callers must check it before use.
        return link != null ? link.aimGround(player, range, dip) : null;
    }

    public static void deny(ServerPlayer player, String message) { if (link != null) link.deny(player, message); }

    public static void ward(ServerPlayer caster) { if (link != null) link.ward(caster); }

    /**
     * False without the link, so then nothing counts as affected.
     */
    public static boolean affects(Entity entity, ServerPlayer caster) { return link != null && link.affects(entity, caster); }

    public static void erase(ServerLevel level, LivingEntity victim, ServerPlayer caster) {
        if (link != null) link.erase(level, victim, caster);
    }

    public static void hit(ServerLevel level, LivingEntity victim, ServerPlayer caster, float damage) {
        if (link != null) link.hit(level, victim, caster, damage);
    }

    /**
     * Lifts the caster clear: {@code hold} blocks above the centre when airborne, else to the ground
     * {@code ring} blocks out, with {@code falling} ticks of Slow Falling.
     */
    public static boolean liftClear(ServerPlayer caster, Vec3 centre, double hold, double ring, int falling, boolean airborne) {
        // False without the link; otherwise the link's answer is passed back.
        return link != null && link.liftClear(caster, centre, hold, ring, falling, airborne);
    }

    public static void paint(ServerLevel level, Map<BlockPos, BlockState> blocks) { if (link != null) link.paint(level, blocks); }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        if (link != null) link.registerCommands(dispatcher);
    }

    /** The arguments pass through as given: (from y, to y, clear from). Null without the link. */
    public static Excavation.Sink sink(ServerLevel level, ChunkPos chunk, int fromY, int toY, int clearFrom) {
        // Null without the link, so callers must check before writing through the sink.
        return link != null ? link.sink(level, chunk, fromY, toY, clearFrom) : null;
    }

    public static void relight(ServerLevel level, List<ChunkPos> chunks) { if (link != null) link.relight(level, chunks); }

    /**
     * False without the link, so then nothing is spared.
     */
    public static boolean spares(ServerLevel level, int x, int z) { return link != null && link.spares(level, x, z); }

    /**
     * A carving round the centre, named {@code flow}, working {@code rate} per tick; a null loader
     * makes it lazy. Null without the link.
     */
    public static Excavation excavate(ServerLevel level, Vec3 centre, double radius, Excavation.Floor floor,
                                      Excavation.Surface surface, BlockPos keepCore, String flow, int rate,
                                      Excavation.Loader loader) {
        // Null without the link, so no carving is made and callers must check the result.
        return link != null ? link.excavate(level, centre, radius, floor, surface, keepCore, flow, rate, loader) : null;
    }
}
