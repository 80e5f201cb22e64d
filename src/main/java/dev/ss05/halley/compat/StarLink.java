/*
 * Declares the operations the rest of the mod calls through one type: server and client setup, a
 * hook taking the server, state reset for everyone or one player, starting and querying several
 * kinds of cast, targeting and damage helpers, block placement and relighting, command
 * registration, and excavation over chunk column ranges. Every cast starter takes the same caster,
 * world target, long seed and CastTuning, and they differ only in their parameter type.
 */
package dev.ss05.halley.compat;

public interface StarLink {
    /**
     * Declared to throw any checked exception, so every caller must catch or rethrow it.
     */
    void install() throws Exception;

    void tick(net.minecraft.server.MinecraftServer server);

    void clear();

    /**
     * Takes a UUID rather than a player object, so a caller needs no live player entity to use it.
     */
    void forget(java.util.UUID player);

    void installClient();

    int skillIndex();

    int moonIndex();

    /**
     * Returns a plain Object, so callers must cast the result to the type they expect.
     */
    Object skill(boolean moon);

    void startHalley(net.minecraft.server.level.ServerPlayer caster, net.minecraft.world.phys.Vec3 target, long seed,
            dev.ss05.halley.HalleyParams params, dev.ss05.halley.CastTuning tuning);

    void startMoon(net.minecraft.server.level.ServerPlayer caster, net.minecraft.world.phys.Vec3 target, long seed,
            dev.ss05.halley.MoonParams params, dev.ss05.halley.CastTuning tuning);

    void startProxima(net.minecraft.server.level.ServerPlayer caster, net.minecraft.world.phys.Vec3 target, long seed,
            dev.ss05.halley.ProximaParams params, dev.ss05.halley.CastTuning tuning);

    boolean proximaRunning(net.minecraft.server.level.ServerPlayer player);

    /**
     * Takes ProximaParams, the same parameter type as startProxima, rather than a type of its own.
     */
    void startFlare(net.minecraft.server.level.ServerPlayer caster, net.minecraft.world.phys.Vec3 target, long seed,
            dev.ss05.halley.ProximaParams params, dev.ss05.halley.CastTuning tuning);

    boolean alreadyFlying(boolean moon, net.minecraft.server.level.ServerPlayer player);

    net.minecraft.world.phys.Vec3 aimGround(net.minecraft.server.level.ServerPlayer player, double range, double dip);

    void deny(net.minecraft.server.level.ServerPlayer player, String message);

    void ward(net.minecraft.server.level.ServerPlayer caster);

    boolean affects(net.minecraft.world.entity.Entity entity, net.minecraft.server.level.ServerPlayer owner);

    void erase(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.LivingEntity target,
            net.minecraft.server.level.ServerPlayer owner);

    void hit(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.LivingEntity target,
            net.minecraft.server.level.ServerPlayer owner, float damage);

    boolean liftClear(net.minecraft.server.level.ServerPlayer caster, net.minecraft.world.phys.Vec3 centre, double hold,
            double ring, int falling, boolean airborne);

    void paint(net.minecraft.server.level.ServerLevel level, java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> blocks);

    void registerCommands(com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher);

    /**
     * Covers one chunk between the Y bounds fromY and toY, plus a third bound clearFrom, and
     * returns the Sink type nested in Excavation.
     */
    dev.ss05.halley.world.Excavation.Sink sink(net.minecraft.server.level.ServerLevel level, net.minecraft.world.level.ChunkPos chunk,
            int fromY, int toY, int clearFrom);

    void relight(net.minecraft.server.level.ServerLevel level, java.util.List<net.minecraft.world.level.ChunkPos> chunks);

    boolean spares(net.minecraft.server.level.ServerLevel level, int x, int z);

    dev.ss05.halley.world.Excavation excavate(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 anchor, double radius,
            dev.ss05.halley.world.Excavation.Floor floor, dev.ss05.halley.world.Excavation.Surface surface,
            net.minecraft.core.BlockPos keepCore, String flow, int rate,
            dev.ss05.halley.world.Excavation.Loader loader);
}
