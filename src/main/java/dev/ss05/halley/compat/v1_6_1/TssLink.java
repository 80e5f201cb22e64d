/*
 * Hooks the addon into the skill library: install wires the strike and convergence packets, then
 * waits for the demo skill set to register and adds the four skills (plus any locked ones) to it,
 * each cast routed to its own casting class. The remaining StarLink methods serve the running
 * game: tick and clear drive Spell and Convergence, the start methods queue spells, and the combat
 * helpers decide who is hit and how. The terrain methods adapt Carving and SectionSink into the
 * addon's Excavation and sink interfaces, skipping protected cells. The four skill singletons are
 * the identities that dispatch, the running-spell checks and the index lookups all compare
 * against.
 */
package dev.ss05.halley.compat.v1_6_1;

import com.mojang.brigadier.CommandDispatcher;

import cyou.rimuru.rimulib.mc1211.api.NetApi;
import cyou.rimuru.rimulib.mc1211.api.RimulibApi;
import cyou.rimuru.rimulib.mc1211.api.SkillApi;
import cyou.rimuru.rimulib.mc1211.bulwark.Bulwark;
import cyou.rimuru.rimulib.mc1211.erase.ErasePolicy;
import cyou.rimuru.rimulib.mc1211.erase.Erasure;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;
import cyou.rimuru.rimulib.mc1211.terrain.Carving;
import cyou.rimuru.rimulib.mc1211.terrain.SectionSink;
import cyou.rimuru.shootingstardemo.mc1211.i11i1ii111;
import cyou.rimuru.shootingstardemo.mc1211.ll1i111l11;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.compat.StarLink;
import dev.ss05.halley.compat.mixin.ChunkAccessMixin;
import dev.ss05.halley.compat.v1_6_1.client.StarClientBridge;
import dev.ss05.halley.world.Excavation;
import dev.ss05.halley.world.HalleyCasting;
import dev.ss05.halley.world.MoonCasting;
import dev.ss05.halley.world.Protected;
import dev.ss05.halley.world.ProximaCasting;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Our link to The Shooting Star. It registers our skills with the Stellar Remote's skill set and provides
 * the services {@link StarBridge} reaches for: the raycast, the cooldowns, "already flying", the denial, the
 * warding effects, erase and hit, the lift, the terrain work and the commands.
 *
 * <p>Skill positions in the set are always looked up again through {@link SkillApi#index}, never cached.
 */
public final class TssLink implements StarLink {

    /** The Halley skill. */
    public static final HalleySkill SKILL = new HalleySkill();

    /** Moonfall as its own skill. */
    public static final MoonSkill MOON = new MoonSkill();

    /** Proxima. */
    public static final ProximaSkill PROXIMA = new ProximaSkill();

    /** Convergence. */
    public static final ConvergenceSkill CONVERGENCE = new ConvergenceSkill();

    /**
     * Guards install so a repeated call registers nothing twice; it is never reset, not even by
     * clear.
     */
    private static boolean installed;
    /**
     * Set on the first failed cooldown lookup so later failures stay silent instead of logging
     * every cast.
     */
    private static boolean warnedCooldowns;

    @Override
    public void install() {
        // Returning early here keeps packets, receivers and the whenRegistered callback from being
        // added a second time.
        if (installed) return;
        installed = true;

        RimulibApi.connect("shooting_star_addition", HalleyAddon.class, "1.2.2");

        // Registered before any carving can run, so every Carving built later, including the ones
        // from excavate, spares protected cores.
        Carving.keepCores(Protected::is); // protected blocks survive carving
        NetApi.toClient(StrikeFx.PACKET);
        NetApi.toServer(Convergence.Picks.PACKET);
        NetApi.toClient(ConvergenceFx.PACKET);
        // The receiver hops onto the server thread before touching Convergence state, and drops
        // packets that arrive with no player attached.
        NetApi.receive(Convergence.Picks.PACKET, (picks, ctx) -> ctx.server().execute(() -> {
            if (ctx.player() != null) Convergence.received(ctx.player(), picks);
        }));

        SkillApi.whenRegistered("shooting_star_demo", set -> {
            // Only a visible set whose list holds at least one enum-valued skill is extended; any
            // other set registered under this id is ignored.
            if (set.hidden || set.skills.stream().noneMatch(Enum.class::isInstance)) return;
            // If SKILL already belongs to some set, this callback firing for another set adds
            // nothing, so the skills live in one set only.
            if (SkillApi.setOf(SKILL) != null) return; // ours is already in

            // Dispatch is by identity against the singletons: the first three get the tuning
            // converted through tune, and anything else, which here can only be CONVERGENCE,
            // receives the raw Tuning.
            SkillApi.extend(set, new Skill[]{ SKILL, MOON, PROXIMA, CONVERGENCE }, (player, skill, tuning) ->
                skill == SKILL ? HalleyCasting.cast(player, tune(tuning))
                    : skill == MOON ? MoonCasting.cast(player, tune(tuning))
                    : skill == PROXIMA ? ProximaCasting.cast(player, tune(tuning))
                    : Convergence.cast(player, tuning));

            // Locked skills are listed too, but casting one is denied out loud.
            List<LockedSkill> locked = LockedSkill.toList();
            // With no locked skills the second extend is skipped entirely.
            if (!locked.isEmpty()) {
                // Locked skills share one handler: the player gets the skill's refusal message and
                // the cast reports failure by returning false.
                SkillApi.extend(set, locked.toArray(LockedSkill[]::new), (player, skill, tuning) -> {
                    StarBridge.deny(player, ((LockedSkill) skill).refusal());
                    return false;
                });
            }

            // Runs after both extends, so the skills just added are among the rows it makes
            // visible before the log below reads their positions.
            showInMenu(set);

            for (Skill ours : new Skill[]{ SKILL, MOON, PROXIMA, CONVERGENCE }) {
                // indexOf is zero-based, so the +1 gives a one-based menu number; a skill missing
                // from the list would print 0 (-1 + 1), while the key slot comes from
                // SkillApi.index.
                HalleyAddon.LOG.info("{} joined the Stellar Remote as skill #{} (key slot {}).",
                    ours.title(), set.skills.indexOf(ours) + 1, SkillApi.index(ours));
            }
        });
    }

    /**
     * Makes sure every skill in the set's rows also shows in its skill list.
     *
     * <p>Through reflection, any row missing from {@code skills} is appended, the merged list is copied back
     * into the rows, and {@code skills} is reset to an unmodifiable view of them. If the fields can't be
     * reached or changed, it does nothing and logs a warning.
     */
    private static void showInMenu(SkillSet set) {
        // Any reflective or runtime failure leaves the set as it was found and only logs a
        // warning.
        try {
            Field rows = SkillSet.class.getDeclaredField("rows");
            Field skills = SkillSet.class.getDeclaredField("skills");
            rows.setAccessible(true);
            skills.setAccessible(true);
            // Locking on the class object serialises this rewrite with any other caller that locks
            // on SkillSet.class.
            synchronized (SkillSet.class) {
                @SuppressWarnings("unchecked")
                List<Skill> rowList = (List<Skill>) rows.get(set);
                // The copy is taken before the rows are cleared; if skills is a view over the same
                // rows, reading it after the clear would see nothing.
                List<Skill> all = new ArrayList<>(set.skills);
                int shown = all.size();
                // The visible skills keep their order and hidden rows go at the end; contains
                // relies on equals, so duplicates are not added twice.
                for (Skill s : rowList) if (!all.contains(s)) all.add(s);

                // Copy into the live rows and expose them again as an unmodifiable list.
                rowList.clear();
                rowList.addAll(all);
                // The new list wraps the live rows, so later changes to the rows also show through
                // skills.
                skills.set(set, Collections.unmodifiableList(rowList));
                // Example: 6 skills shown and 8 rows gives all.size() 8, so the log reports 2
                // skills shown again.
                if (all.size() > shown) {
                    HalleyAddon.LOG.info("Another add-on had frozen the Stellar Remote's menu list; {} hidden skill(s) shown again.",
                        all.size() - shown);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            HalleyAddon.LOG.warn("Couldn't check the Stellar Remote's menu list; with some other add-ons our skills may not show in it: {}", e.toString());
        }
    }

    /** mc1211's tuning value, read into our own model of it. */
    static CastTuning tune(Tuning t) {
        // A null tuning falls back to CastTuning.DEFAULT; otherwise power, damage and speed are
        // copied across unchanged.
        return t == null ? CastTuning.DEFAULT : new CastTuning(t.power(), t.damage(), t.speed());
    }

    /** ...and back. */
    static Tuning tuning(CastTuning t) {
        // Unlike tune, this has no null check, so callers must pass a real CastTuning.
        return new Tuning(t.power(), t.damage(), t.speed());
    }

    @Override
    public void tick(MinecraftServer server) {
        // Spells advance before Convergence in each tick; clear below resets the same two in the
        // same order.
        Spell.tickAll();
        Convergence.tick(server);
    }

    @Override
    public void clear() {
        Spell.clear();
        Convergence.clear();
    }

    /**
     * Drops this player's cooldowns in The Shooting Star.
     *
     * <p>They are kept in static maps with no API to clear them, so every static {@code java.util.Map} field
     * is found through reflection and the player's entry removed where it holds a {@code long[]}. If that
     * fails, a warning is logged once and the cooldowns stay.
     */
    public static void clearCooldowns(ServerPlayer player) {
        // Every static Map field is tried, because nothing in the code marks which map holds
        // cooldowns.
        try {
            for (Field f : ll1i111l11.class.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || !Map.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<Object, Object> cooldowns = (Map<Object, Object>) f.get(null);
                // A map field still holding null is skipped rather than treated as an error.
                if (cooldowns == null) continue;
                Object entry = cooldowns.get(player.getUUID());
                // Only entries holding a long[] are removed, so other static maps keyed by the
                // same UUID keep their values.
                if (entry instanceof long[]) cooldowns.remove(player.getUUID());
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // The flag is checked and set without synchronisation; its only job is to limit the
            // warning to a single log line.
            if (!warnedCooldowns) {
                warnedCooldowns = true;
                HalleyAddon.LOG.warn("No cooldown: couldn't reach The Shooting Star's cooldowns ({}), so they stay on", e.toString());
            }
        }
    }

    /**
     * Only Convergence keeps per-player state here, so it is the only thing told when a player is
     * forgotten.
     */
    @Override public void forget(java.util.UUID player) { Convergence.forget(player); }

    @Override public void installClient() { StarClientBridge.install(); }

    /**
     * Both indices are looked up on every call, so they stay correct if the set is reordered after
     * install.
     */
    @Override public int skillIndex() { return SkillApi.index(SKILL); }
    @Override public int moonIndex() { return SkillApi.index(MOON); }
    @Override public Object skill(boolean moon) { return moon ? MOON : SKILL; }

    @Override public void startHalley(ServerPlayer caster, Vec3 target, long seed, HalleyParams params, CastTuning tuning) {
        Spell.start(new HalleySpell(caster, target, seed, params, tuning));
    }

    @Override public void startMoon(ServerPlayer caster, Vec3 target, long seed, MoonParams params, CastTuning tuning) {
        Spell.start(new MoonSpell(caster, target, seed, params, tuning));
    }

    @Override public void startProxima(ServerPlayer caster, Vec3 target, long seed, ProximaParams params, CastTuning tuning) {
        Spell.start(new ProximaSpell(caster, target, seed, params, tuning));
    }

    /** A flare: a Proxima spell started as one. */
    @Override public void startFlare(ServerPlayer near, Vec3 target, long seed, ProximaParams params, CastTuning tuning) {
        // The trailing true is the only difference from startProxima: it starts the same
        // ProximaSpell type with that extra argument set.
        Spell.start(new ProximaSpell(near, target, seed, params, tuning, true));
    }

    @Override public boolean proximaRunning(ServerPlayer player) { return Spell.running(PROXIMA, player.getUUID()); }

    /**
     * Running spells are keyed by skill and player UUID, so a moon spell does not block a Halley
     * cast by the same player, and the reverse.
     */
    @Override public boolean alreadyFlying(boolean moon, ServerPlayer player) {
        return Spell.running(moon ? MOON : SKILL, player.getUUID());
    }

    @Override public Vec3 aimGround(ServerPlayer player, double range, double drop) {
        return i11i1ii111.liiillli1l(player, range, drop);
    }

    @Override public void deny(ServerPlayer player, String key) { ll1i111l11.liiillli1l(player, key); }

    @Override public void ward(ServerPlayer caster) {
        // 40 ticks is two seconds at the standard 20 ticks per second; Resistance amplifier 4
        // means level V, which cancels most incoming damage, and fire resistance covers burning
        // from the strike.
        caster.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 4, true, false, true));
        caster.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, true, false, true));
    }

    @Override public boolean affects(Entity e, ServerPlayer caster) {
        // Only living, alive entities count; armor stands and spectators are never hit, even when
        // there is no caster.
        if (!(e instanceof LivingEntity le) || !le.isAlive() || e instanceof ArmorStand || e.isSpectator()) {
            return false;
        }
        // With no caster, as for a flare started without one, no owner or passenger exclusions
        // apply.
        if (caster == null) return true;
        if (e == caster || e.isPassengerOfSameVehicle(caster)) return false;
        // Pets whose owner UUID matches the caster are spared; an unowned pet has a null owner
        // UUID and is still affected.
        return !(e instanceof OwnableEntity pet && caster.getUUID().equals(pet.getOwnerUUID()));
    }

    @Override public void erase(ServerLevel level, LivingEntity victim, ServerPlayer attacker) {
        Erasure.strike(policy(), level, victim, attacker);
    }

    @Override public void hit(ServerLevel level, LivingEntity victim, ServerPlayer attacker, float floor) {
        Erasure.hit(policy(), level, victim, attacker, floor);
    }

    /** The same policy on both paths, honouring The Shooting Star's force-kill and max-damage settings. */
    private static ErasePolicy policy() {
        // Rebuilt on every call, so a change to the force-kill or max-damage settings takes effect
        // on the next hit without a restart.
        return ErasePolicy.unmake(
            damage("shooting_star"),
            damage("shooting_star_hit")
        ).forceKill(Tuning.forceKill("shooting_star_demo"), Tuning.maxDamage("shooting_star_demo"));
    }

    private static ResourceKey<DamageType> damage(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("shooting_star_demo", path));
    }

    @Override public boolean liftClear(ServerPlayer caster, Vec3 centre, double hold, double ring, int falling, boolean airborne) {
        ServerLevel level = caster.serverLevel();
        Vec3 landing = null;
        // When grounded, the caster is moved to the ring on their own side of the centre, on top
        // of the motion-blocking surface.
        if (!airborne) {
            Vec3 away = caster.position().subtract(centre).multiply(1, 0, 1);
            // A caster within 0.01 blocks horizontally of the centre has no usable direction, so
            // the +X axis is used instead of normalising a near-zero vector.
            Vec3 dir = away.lengthSqr() < 0.0001 ? new Vec3(1, 0, 0) : away.normalize();
            BlockPos ground = BlockPos.containing(centre.add(dir.scale(ring)));
            // If the ring point's chunk is not loaded, no landing is picked and the vertical lift
            // below is used instead.
            if (level.hasChunkAt(ground)) {
                landing = new Vec3(ground.getX() + 0.5,
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING, ground.getX(), ground.getZ()) + 1,
                    ground.getZ() + 0.5);
            }
        }
        if (landing == null) {
            // Example: centre.y 64, hold 30 and caster at y 70 gives max(94, 94) = 94; the result
            // is capped at 16 blocks above the build limit.
            double y = Math.min(Math.max(centre.y + hold, caster.getY() + 24), level.getMaxBuildHeight() + 16);
            landing = new Vec3(caster.getX(), y, caster.getZ());
        }
        caster.teleportTo(landing.x, landing.y, landing.z);
        // Slow falling lasts falling ticks so the caster drifts down from a high lift rather than
        // taking fall damage; the method never reports failure.
        caster.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, falling, 0, true, false, true));
        return true;
    }

    @Override public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        StrikeCommand.register(dispatcher);
    }

    @Override public void paint(ServerLevel level, Map<BlockPos, BlockState> cells) {
        // Once per chunk: forget stale stored block entities and collect the protected cells.
        LongOpenHashSet seen = new LongOpenHashSet();
        LongOpenHashSet spare = new LongOpenHashSet();
        for (BlockPos p : cells.keySet()) {
            // The seen set keys on packed chunk coordinates, so each chunk is cleaned and scanned
            // once no matter how many cells fall in it; >> 4 floors, so x = -1 maps to chunk -1.
            if (seen.add(ChunkPos.asLong(p))) {
                dropStaleBlockEntities(level, p.getX() >> 4, p.getZ() >> 4);

                LevelChunk chunk = level.getChunkSource().getChunkNow(p.getX() >> 4, p.getZ() >> 4);
                // An unloaded chunk is not scanned, so its cells are not filtered and still go to
                // Carving.paint.
                Long2ObjectMap<BlockState> held = chunk == null ? null : Protected.scan(chunk);
                if (held != null) spare.addAll(held.keySet());
            }
        }
        // Step over protected cells outright.
        if (!spare.isEmpty()) cells.keySet().removeIf(pos -> spare.contains(pos.asLong()));

        // The caller's map has already been trimmed here, so the protected cells are gone from it
        // after this call too.
        Carving.paint(level, cells);
    }

    /** Forget stored block entities where no tile is left for them to belong to. */
    private static void dropStaleBlockEntities(ServerLevel level, int cx, int cz) {
        // An unloaded chunk yields null, which fails the instanceof check, so nothing is done for
        // it.
        if (!(level.getChunkSource().getChunkNow(cx, cz) instanceof ChunkAccessMixin access)) return;
        LevelChunk chunk = (LevelChunk) access;
        // Entries are kept only where the current block state still carries a block entity.
        access.ss05halley$pendingBlockEntities().keySet()
            .removeIf(pos -> !chunk.getBlockState(pos).hasBlockEntity());
    }

    @Override public Excavation.Sink sink(ServerLevel level, ChunkPos chunk, int fromY, int toY, int clearFrom) {
        Long2ObjectMap<int[]> range = new Long2ObjectOpenHashMap<>();
        // The one chunk is bounded from fromY to toY.
        range.put(chunk.toLong(), new int[]{fromY, toY});
        // The range is the single chunk passed in, sized 16 blocks wide from its minimum corner;
        // clearFrom and Integer.MAX_VALUE are the last two bounds given to the snapshot.
        SectionSink s = SectionSink.snapshot(level, range, chunk.getMinBlockX(), chunk.getMinBlockZ(), 16, clearFrom, Integer.MAX_VALUE);
        return new Excavation.Sink() {
            @Override public void prepare() { s.prepare(); }
            @Override public void put(int x, int y, int z, BlockState state) { s.put(x, y, z, state); }
            @Override public void clear(int x, int z, int airFrom, int airTo) { s.clear(x, z, airFrom, airTo); }
            @Override public boolean stale() { return s.stale(level); }
            // After the snapshot is written, the same stale block entity cleanup that paint does
            // runs for this chunk.
            @Override public void apply() { s.apply(level); dropStaleBlockEntities(level, chunk.x, chunk.z); }
            @Override public void release() { s.release(level); }
        };
    }

    @Override public void relight(ServerLevel level, List<ChunkPos> chunks) {
        List<LevelChunk> loaded = new ArrayList<>(chunks.size());
        // Chunks that are not loaded right now are skipped, not loaded for relighting.
        for (ChunkPos pos : chunks) {
            LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x, pos.z);
            if (chunk != null) loaded.add(chunk);
        }
        Carving.relightAll(level, loaded);
    }

    @Override public boolean spares(ServerLevel level, int x, int z) {
        return Bulwark.spares(level, x, z);
    }

    @Override public Excavation excavate(ServerLevel level, Vec3 centre, double radius, Excavation.Floor floor,
                                         Excavation.Surface surface, BlockPos keepCore, String flow,
                                         int rate, Excavation.Loader loader) {
        // The floor and surface objects are adapted through method references, and keepsCores
        // pairs with the keepCores predicate registered in install.
        Carving base = Carving.flatten(level, centre, radius, floor::floor, surface::at, keepCore)
            .perTick(rate).keepsCores().named(flow);
        // Without a loader the carving is lazy; with one it streams, holding and releasing chunks through it.
        Carving carving = loader == null ? base.lazy()
            : base.streaming(new Carving.Tickets() {
                @Override public void hold(ChunkPos chunk) { loader.hold(chunk); }
                @Override public void release(ChunkPos chunk) { loader.release(chunk); }
            });
        return new Excavation() {
            @Override public void tick(double front) { carving.tick(front); }
            @Override public boolean done() { return carving.done(); }
            @Override public void finish() { carving.finish(); }
            // Lingering goes through a static Carving call on the built carving, unlike the other
            // three methods, which call the instance.
            @Override public void linger() { Carving.linger(carving); }
        };
    }
}
