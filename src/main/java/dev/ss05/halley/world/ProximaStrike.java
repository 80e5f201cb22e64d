/*
 * Drives one Proxima strike or flare through the ticks of a ProximaPlan, recording the latest tick
 * in last. At FLASH, if the tier burns, creatures under the open sky catch fire. Without a CME
 * only the plant scorching carries on. With one, IMPACT carves the glass bowl and leaves a
 * radiation zone, and a wave then grows each tick until IMPACT plus WAVE_TICKS, acting on each
 * entity once. Alongside this, static state is kept: a list of leftover scorching and per-level
 * saved zones, both worked by tickZones every server tick.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.Evac;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Proxima in the world. The flash sets creatures under the open sky alight (any tier that burns);
 * a major flare also burns the plants. A strike with a coronal mass ejection (a cast or a
 * cataclysm) then hits at {@link ProximaPlan#IMPACT}: the glassy bowl is carved and everything in
 * it erased, the wave runs out hurting, burning and pushing what it meets unless it is sheltered,
 * {@link ProximaLand} scorches the land behind it, and a radiation zone is left on the bowl.
 */
public final class ProximaStrike {
    /** Columns the bowl's carving works per tick. */
    private static final int RATE = 2048;
    /** The radiation zone's radius, as a multiple of the bowl's; the client draws the same. */
    private static final double ZONE = 1.3;

    /** Scorching left unfinished by ended strikes, worked on from {@link #tickZones}. */
    private static final List<Lingering> LINGERING = new ArrayList<>();

    /** A radiation zone; {@code until} is Long.MAX_VALUE for one that never fades. */
    record Zone(Vec3 centre, double radius, long from, long until) {
        /**
         * Long.MAX_VALUE is the marker; it also means live() never drops the zone, since no game
         * time exceeds it.
         */
        boolean permanent() {
            return until == Long.MAX_VALUE;
        }
    }

    /** A level's radiation zones, permanent ones included, in its saved data: saved with the world. */
    static final class Zones extends SavedData {
        /**
         * computeIfAbsent builds an empty Zones with Zones::new when the level has none saved, and
         * uses Zones::load when it does.
         */
        static final SavedData.Factory<Zones> FACTORY = new SavedData.Factory<>(Zones::new, Zones::load);
        /**
         * The one list shared by every caller. live() prunes it and clearZones empties it; a
         * change is only saved after setDirty().
         */
        final List<Zone> list = new ArrayList<>();

        /**
         * Zones are read back in the order they were written; a missing "zones" list loads as no
         * zones.
         */
        private static Zones load(CompoundTag tag, HolderLookup.Provider registries) {
            Zones zones = new Zones();
            ListTag list = tag.getList("zones", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag z = list.getCompound(i);
                zones.list.add(new Zone(new Vec3(z.getDouble("x"), z.getDouble("y"), z.getDouble("z")),
                        z.getDouble("radius"), z.getLong("from"), z.getLong("until")));
            }
            return zones;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Zone zone : this.list) {
                CompoundTag z = new CompoundTag();
                z.putDouble("x", zone.centre().x);
                z.putDouble("y", zone.centre().y);
                z.putDouble("z", zone.centre().z);
                z.putDouble("radius", zone.radius());
                z.putLong("from", zone.from());
                z.putLong("until", zone.until());
                list.add(z);
            }
            tag.put("zones", list);
            return tag;
        }
    }

    /**
     * Keeps the level so tickZones can drop entries that belong to another server.
     */
    private record Lingering(ServerLevel level, ProximaLand land, double reach) {}

    private final ServerLevel level;
    private final ProximaPlan plan;
    private final CastTuning tuning;
    /**
     * Read once at construction and used for the rest of this strike.
     */
    private final ProximaConfig.Tuning config;
    /**
     * Null unless terrain carving is on and there is either a CME or a major flare that burns
     * plants.
     */
    @Nullable private final ProximaLand land;
    /**
     * Null until IMPACT, and stays null when terrain carving is off.
     */
    @Nullable private Excavation bowl;
    /** Entities the wave has already reached. */
    private final Set<UUID> struck = new HashSet<>();
    /**
     * -1 until the first tick, so worldDone() is false before the strike has run.
     */
    private int last = -1;
    private boolean lifted;

    public ProximaStrike(ServerLevel level, ProximaPlan plan, @Nullable ServerPlayer caster, CastTuning tuning) {
        this.level = level;
        this.plan = plan;
        this.tuning = tuning;
        this.config = ProximaConfig.tuning();
        ProximaParams p = plan.params;
        // The land is scorched by the full strike, and only of its plants by a major flare.
        boolean plants = p.tier() == ProximaParams.MAJOR && config.flaresBurnPlants();
        // The last argument is true exactly when there is no CME, which is the plants-only case.
        this.land = config.carveTerrain() && (p.cme() || plants) ? new ProximaLand(level, plan, !p.cme()) : null;
    }

    public ProximaPlan plan() {
        return plan;
    }

    /** Plan tick t; every tick runs once, in order. Flares have no caster. */
    public void tick(int t, @Nullable ServerPlayer caster) {
        // Recorded first, even on the ticks that return early below.
        last = t;
        ProximaParams p = plan.params;
        // Last tick of the wave; protection, the wave itself and the bowl's pace all key off it.
        int waveEnd = ProximaPlan.IMPACT + ProximaPlan.WAVE_TICKS;
        // The caster is protected only when the tier burns, from 20 ticks before the flash to the
        // end of the wave, and only within the wave's reach.
        if (caster != null && p.burns() && t >= ProximaPlan.FLASH - 20 && t <= waveEnd
                && plan.horizontal(caster.getX(), caster.getZ()) <= plan.waveReach()) {
            // The lift needs a CME and evac on, and comes no earlier than 30 ticks before impact.
            if (!lifted && p.cme() && t >= ProximaPlan.IMPACT - 30 && Evac.on(caster)) {
                lifted = true;
                StarBridge.liftClear(caster, plan.target, 48, plan.waveReach() + 16, 200, !caster.onGround());
            }
            if (t % 10 == 0) StarBridge.ward(caster);
        }
        // The flash fires once, and only for a tier that burns.
        if (t == ProximaPlan.FLASH && p.burns()) flash(caster);
        if (!p.cme()) {
            // A major flare's light reaches every plant at once.
            if (land != null && t >= ProximaPlan.FLASH) land.tick(plan.waveReach());
            // Without a CME nothing below runs: no bowl, no zone and no wave.
            return;
        }
        if (t == ProximaPlan.IMPACT) {
            // With carving off, bowl stays null, but the zone and the wave still follow.
            if (config.carveTerrain()) {
                // The bowl's excavation radius is 1.12 times the bowl radius plus 1, so a bowl of
                // 20 gives 23.4. That covers the wobbling edge.
                bowl = StarBridge.excavate(level, plan.target, p.bowlRadius() * 1.12 + 1, this::bowlFloor,
                        this::glass, null, "proxima_bowl", RATE, null);
            }
            // The zone is left at impact, whether or not terrain carving is on.
            zone();
        }
        // Before impact a CME strike does nothing further; the flash has already been handled
        // above.
        if (t < ProximaPlan.IMPACT) return;
        double wave = plan.waveRadius(t);
        // Entities are only looked at while the wave runs; after that, the bowl and land carry on
        // alone.
        if (t <= waveEnd) wave(wave, caster);
        // The bowl is cut one block behind the wave's front; once the wave is over, everything
        // left is cut.
        if (bowl != null && !bowl.done()) bowl.tick(t >= waveEnd ? Double.MAX_VALUE : wave + 1);
        // The land is ticked every tick from impact on, with the wave's current radius.
        if (land != null) land.tick(wave);
    }

    /** The flash sets every creature under the open sky in the scorch radius alight. */
    private void flash(@Nullable ServerPlayer caster) {
        // The scorch radius, which the edge factor below stretches or shrinks per direction.
        double r = plan.params.scorchRadius();
        // The ragged edge reaches up to 1.11 r; the wave's reach (1.12 r) covers it.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box(plan.waveReach()), e -> StarBridge.affects(e, caster))) {
            // Only creatures that are both inside the ragged scorch edge and not sheltered are set
            // alight.
            if (plan.horizontal(e.getX(), e.getZ()) <= r * plan.edge(e.getX(), e.getZ())
                    && !sheltered(level, e, config.shelterBlocks())) {
                // Taking the max keeps a longer fire already burning; 100 ticks is five seconds.
                e.setRemainingFireTicks(Math.max(e.getRemainingFireTicks(), 100));
            }
        }
    }

    /**
     * What the wave reaches this tick: erased in the bowl; unless sheltered, badly hurt and set
     * alight in the char ring, hurt and staggered in the scorch ring, and pushed out to its reach.
     */
    private void wave(double radius, @Nullable ServerPlayer caster) {
        ProximaParams p = plan.params;
        // Entities already struck are filtered out, so each is acted on at most once across all
        // the wave's ticks.
        for (Entity e : level.getEntitiesOfClass(Entity.class, box(radius), e -> !struck.contains(e.getUUID()))) {
            double d = plan.horizontal(e.getX(), e.getZ());
            // The box is square, so its corners are skipped by distance. Non-living entities count
            // only when they are items. A skipped entity is not added to struck, so it is tested
            // again on later ticks.
            if (d > radius || !(e instanceof LivingEntity ? StarBridge.affects(e, caster) : e instanceof ItemEntity)) {
                continue;
            }
            // An entity is marked before its outcome, so even one spared by shelter is not tested
            // again.
            struck.add(e.getUUID());
            double edge = plan.edge(e.getX(), e.getZ());
            // Inside the bowl's ragged edge, living things are erased whether or not they are
            // sheltered; items go on to the checks below.
            if (e instanceof LivingEntity le && d < p.bowlRadius() * edge) {
                StarBridge.erase(level, le, caster);
                continue;
            }
            // A sheltered entity is neither hurt nor pushed.
            if (sheltered(level, e, config.shelterBlocks())) continue;
            if (e instanceof LivingEntity le) {
                if (d < p.charRadius() * edge) {
                    // In the char ring the hit is full damage plus 200 fire ticks, which is ten
                    // seconds.
                    StarBridge.hit(level, le, caster, tuning.damage());
                    le.setRemainingFireTicks(Math.max(le.getRemainingFireTicks(), 200));
                } else if (d < p.scorchRadius() * edge) {
                    // In the scorch ring the hit is 35% of the damage, so 20 becomes 7. It also
                    // brings 100 ticks of slowness at amplifier 2.
                    StarBridge.hit(level, le, caster, tuning.damage() * 0.35f);
                    le.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2));
                }
            }
            // The push applies to every unsheltered entity reached here, including items and
            // creatures beyond the scorch ring.
            push(e, d);
        }
    }

    /**
     * Pushes out from the target, hardest near it: players in survival and adventure up to the
     * player knockback in blocks per tick, mobs and items by the mob knockback.
     */
    private void push(Entity e, double d) {
        // The push falls off linearly: k is 1 at the target, 0.5 at half the wave's reach and 0 at
        // the reach.
        double k = 1 - d / plan.waveReach();
        double dx = e.getX() - plan.target.x;
        double dz = e.getZ() - plan.target.z;
        double len = Math.hypot(dx, dz);
        // An entity directly over the target has no outward direction, so it is not pushed.
        if (k <= 0 || len < 1e-3) return;
        if (e instanceof Player player) {
            // Creative players, or any player when player knockback is zero or less, are not
            // pushed.
            if (player.isCreative() || config.playerKnockback() <= 0) return;
            double v = config.playerKnockback() * k;
            // The lift is 0.3 of the outward speed. Knockback 2 at k 0.5 gives speed 1 outward and
            // 0.3 upward.
            e.push(dx / len * v, 0.3 * v, dz / len * v);
            // Players move themselves, so they are told of the push.
            e.hurtMarked = true;
        } else if (config.mobKnockback() > 0) {
            // Non-player entities are pushed only when mob knockback is above zero.
            double v = config.mobKnockback() * k;
            e.push(dx / len * v, 0.3 * v, dz / len * v);
        }
    }

    /** Whether at least {@code need} solid blocks other than glass stand over the entity's head. */
    private static boolean sheltered(ServerLevel level, Entity e, int need) {
        int x = Mth.floor(e.getX());
        int z = Mth.floor(e.getZ());
        // The world surface heightmap gives one above the column's highest non-air block, so the
        // scan stops there.
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int solid = 0;
        // The scan starts at the block holding the top of the entity's box and stops early once
        // enough blocks are found. With need 0 the loop never runs, and the entity counts as
        // sheltered.
        for (int y = Mth.floor(e.getY() + e.getBbHeight()); y < top && solid < need; y++) {
            BlockState s = level.getBlockState(at.set(x, y, z));
            // Blocks in the vanilla IMPERMEABLE tag, which holds glass, do not count.
            if (s.isSolid() && !s.is(BlockTags.IMPERMEABLE)) solid++;
        }
        return solid >= need;
    }

    /** The bowl's floor: the paraboloid under the target, out to its wobbling edge. */
    private int bowlFloor(int x, int z) {
        // Dividing by the edge factor turns the wobble into a fixed radius: a column 22 out where
        // the edge is 1.1 counts as 20.
        double r = plan.horizontal(x + 0.5, z + 0.5) / plan.edge(x + 0.5, z + 0.5);
        if (r >= plan.params.bowlRadius()) return Integer.MIN_VALUE;
        // The target stands on the ground, so its own block is one below.
        return Mth.floor(plan.target.y) - 1 - (int) Math.round(plan.bowlDepth(r));
    }

    /** Glass over the bowl's floor, with Solar Residue here and there when the config asks for it. */
    @Nullable
    private BlockState glass(int x, int y, int z, BlockState floor) {
        if (!floor.getFluidState().isEmpty()) return null;
        // Residue is laid only when solarResidue is on and the noise, sampled 31 blocks higher, is
        // below 0.04; everything else is glass.
        return config.solarResidue() && plan.noise(x, y + 31, z) < 0.04f
                ? HalleyContent.SOLAR_RESIDUE.get().defaultBlockState() : Blocks.GLASS.defaultBlockState();
    }

    /**
     * A square of half-width r, from 48 below the target to 256 above it; callers check horizontal
     * distance themselves.
     */
    private AABB box(double r) {
        Vec3 c = plan.target;
        return new AABB(c.x - r, c.y - 48, c.z - r, c.x + r, c.y + 256, c.z + r);
    }

    /** Leaves a radiation zone on the bowl, unless radiation is off. */
    private void zone() {
        int ticks = plan.params.radiationTicks();
        // A duration of zero means no zone at all; the PERMANENT value is turned into the
        // Long.MAX_VALUE marker.
        if (ticks == 0) return;
        long now = level.getGameTime();
        long until = ticks == ProximaParams.PERMANENT ? Long.MAX_VALUE : now + ticks;
        Zones zones = zones(level);
        // A bowl radius of 20 gives a zone radius of 26.
        zones.list.add(new Zone(plan.target, plan.params.bowlRadius() * ZONE, now, until));
        // Marks the saved data changed so the new zone is written with the world.
        zones.setDirty();
    }

    /** True once the wave has run out and the bowl and the land it passed are done where loaded. */
    public boolean worldDone() {
        // A flare is done with the world from FLASH, a CME strike only once the wave has run its
        // course.
        int at = plan.params.cme() ? ProximaPlan.IMPACT + ProximaPlan.WAVE_TICKS : ProximaPlan.FLASH;
        return last >= at && (bowl == null || bowl.done()) && (land == null || land.loadedDone());
    }

    /** Leaves the unfinished bowl and scorching to carry on in the background. */
    public void end() {
        if (bowl != null && !bowl.done()) bowl.linger();
        // The scorching goes to the static list with the full wave reach, so tickZones can finish
        // it out to the edge.
        if (land != null && !land.finished()) LINGERING.add(new Lingering(level, land, plan.waveReach()));
    }

    /**
     * Each server tick: carries on leftover scorching, drops faded zones and, once a second, hurts
     * what stands in a zone: radiation_damage in the middle of a fresh one, less toward its edge and
     * as it fades.
     */
    public static void tickZones(MinecraftServer server) {
        // An entry is dropped when its level belongs to another server, when its scorching has
        // finished, or when a tick throws. In that last case the failure is logged once rather
        // than failing again every tick.
        LINGERING.removeIf(l -> {
            if (l.level().getServer() != server) return true;
            try {
                l.land().tick(l.reach());
                return l.land().finished();
            } catch (RuntimeException | LinkageError failed) {
                HalleyAddon.LOG.error("A past Proxima's leftover scorching failed and was dropped", failed);
                return true;
            }
        });
        for (ServerLevel level : server.getAllLevels()) {
            long now = level.getGameTime();
            // Zones act once a second, on each level's own game time.
            if (now % 20 != 0) continue;
            // live() also drops faded zones before damage is worked out.
            List<Zone> zones = live(level);
            if (zones.isEmpty()) continue;
            // Read again every second; zero or less turns radiation damage off for that second.
            double perSecond = ProximaConfig.tuning().radiationDamage();
            if (perSecond <= 0) continue;
            for (Zone zone : zones) {
                // fade falls from 1 at the zone's start to 0 at its end, so a 600-tick zone is at
                // 0.75 after 150 ticks. Math.max keeps a zero-length span from dividing by zero.
                double fade = zone.permanent() ? 1 : 1 - (now - zone.from()) / (double) Math.max(1, zone.until() - zone.from());
                Vec3 c = zone.centre();
                double r = zone.radius();
                // The box spans the zone radius across, 32 below the centre and 64 above it.
                AABB box = new AABB(c.x - r, c.y - 32, c.z - r, c.x + r, c.y + 64, c.z + r);
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, ProximaStrike::exposed)) {
                    // Damage is perSecond times fade times the falloff from the centre. With 4 per
                    // second, fade 0.75 and a creature 13 out in a zone of 26, it takes 1.5.
                    // Creatures in the box's corners get a negative amount.
                    float amount = (float) (perSecond * fade * (1 - Math.hypot(e.getX() - c.x, e.getZ() - c.z) / r));
                    // Amounts of 0.05 or less, negative ones included, do no harm.
                    if (amount > 0.05f) e.hurt(level.damageSources().magic(), amount);
                }
            }
        }
    }

    /** Drops all leftover scorching. */
    public static void clearLingering() {
        LINGERING.clear();
    }

    /** Living things radiation can hurt: not spectators, creative players or armor stands. */
    private static boolean exposed(LivingEntity e) {
        // Dead creatures are skipped as well.
        return e.isAlive() && !e.isSpectator() && !(e instanceof ArmorStand)
                && !(e instanceof Player p && p.isCreative());
    }

    /** Removes every radiation zone in this level; returns how many there were. */
    public static int clearZones(ServerLevel level) {
        // The count is taken after live() has dropped faded zones. Because the list is the saved
        // one, clearing it empties the stored zones.
        List<Zone> zones = live(level);
        int count = zones.size();
        zones.clear();
        // Marks the saved data changed so the empty list is written.
        zones(level).setDirty();
        return count;
    }

    /** One line per radiation zone in this level: where it is and how long it has left. */
    public static List<String> zoneLines(ServerLevel level) {
        List<String> lines = new ArrayList<>();
        long now = level.getGameTime();
        for (Zone z : live(level)) {
            // Whole seconds are left: 3725 ticks gives 186 s, which prints as "3 min 06 s left".
            long seconds = (z.until() - now) / 20;
            String left = z.permanent() ? "permanent"
                    : String.format(Locale.ROOT, "%d min %02d s left", seconds / 60, seconds % 60);
            // Coordinates are floored and the radius rounded to whole numbers.
            lines.add(String.format(Locale.ROOT, "%d, %d, %d (radius %d): %s", Mth.floor(z.centre().x),
                    Mth.floor(z.centre().y), Mth.floor(z.centre().z), Math.round(z.radius()), left));
        }
        return lines;
    }

    /** This level's zones, the faded ones dropped. */
    private static List<Zone> live(ServerLevel level) {
        Zones zones = zones(level);
        long now = level.getGameTime();
        // A zone is dropped only once game time passes its end, so on its final tick it still
        // counts. The data is marked changed only when something was dropped.
        if (zones.list.removeIf(z -> now > z.until())) zones.setDirty();
        return zones.list;
    }

    /** This level's zones, in its saved data. */
    static Zones zones(ServerLevel level) {
        // Loads the level's zones from saved data, or creates them, under the addon's id plus
        // "_radiation_zones". Every method reads and writes that same list.
        return level.getDataStorage().computeIfAbsent(Zones.FACTORY, HalleyAddon.MOD_ID + "_radiation_zones");
    }
}
