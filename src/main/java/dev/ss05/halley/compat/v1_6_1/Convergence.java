package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.mc1211.api.NetApi;
import cyou.rimuru.rimulib.mc1211.net.RimuPacket;
import cyou.rimuru.rimulib.mc1211.skill.Power;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;
import cyou.rimuru.rimulib.mc1211.terrain.Carving;

import dev.ss05.halley.EpicMode;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.StellarQuartet;
import dev.ss05.halley.compat.StarBridge;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Fires every weapon picked on the Stellar Convergence plate at one mark, delaying each one so
 * they all hit at the same tick. A Gravitia finale waits until the rest of the volley is done.
 */
public final class Convergence {

    /** One picked weapon and the tuning the plate gave it. */
    public record Pick(String id, float power, float damage, float speed, float width) {}

    /** A plate submission: the picked weapons, and whether to spread them in a ring around the mark. */
    public record Picks(boolean ring, List<Pick> picks) {
        /**
         * Registers the plate submission packet. write and read must keep the same field order, or
         * the server reads a client's picks misaligned.
         */
        public static final RimuPacket<Picks> PACKET = NetApi.packet(HalleyAddon.id("convergence_picks"), Picks.class, Picks::write, Picks::read);

        /**
         * Wire order: ring flag, pick count, then for each pick its id (at most 64 characters) and
         * power, damage, speed and width.
         */
        private void write(FriendlyByteBuf buf) {
            buf.writeBoolean(ring);
            buf.writeVarInt(picks.size());
            for (Pick p : picks) {
                buf.writeUtf(p.id(), 64);
                buf.writeFloat(p.power());
                buf.writeFloat(p.damage());
                buf.writeFloat(p.speed());
                buf.writeFloat(p.width());
            }
        }

        private static Picks read(FriendlyByteBuf buf) {
            boolean ring = buf.readBoolean();
            // At most 32 picks are read, however large the count the client sends.
            int n = Math.min(buf.readVarInt(), 32);
            List<Pick> picks = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                picks.add(new Pick(buf.readUtf(64), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()));
            }
            // The stored list is unmodifiable.
            return new Picks(ring, List.copyOf(picks));
        }
    }

    /** Last submission per caster. */
    private static final Map<UUID, Picks> PICKS = new ConcurrentHashMap<>();

    /**
     * Replaces the caster's earlier submission; only the latest one is ever used.
     */
    static void received(ServerPlayer player, Picks picks) {
        PICKS.put(player.getUUID(), picks);
    }

    static void forget(UUID player) {
        PICKS.remove(player);
    }

    /** One weapon to release: which, how hard, how long until it lands and how far it reaches. */
    private record Weapon(Skill skill, Tuning tuning, int impact, double reach) {}

    /**
     * The smallest ring radius, used even when the weapons' arcs would fit on a smaller circle.
     */
    static final double RING = 64;
    /** Extra arc left between neighbouring weapons on the ring. */
    private static final double RING_GAP = 16;
    /** The longest built-in impact time, The Shooting Star's. */
    static final int LONGEST = 353;
    /** The earliest and the latest the finale fires after the hit. */
    private static final int FINALE_MIN = 60, FINALE_MAX = 240;

    /** Ticks from firing to impact at speed 1. */
    private static final Map<String, Integer> TSS_IMPACT = Map.of(
            "the_shooting_star", 353, "gungnir", 323, "seven_stars", 339, "meridian", 213);
    /**
     * Addon flight times at speed 1. Unlike TSS_IMPACT, these apply whatever skill set the weapon
     * belongs to.
     */
    private static final Map<String, Integer> ADDON_IMPACT = Map.of("quasar", 758, "solar_flare", 365, "hyperion", 240);

    /** How far a weapon's effect spreads around its mark, used to space the ring. */
    private static double reach(Skill skill, Tuning t) {
        if (skill == TssLink.SKILL) {
            return HalleyParams.of(dev.ss05.halley.HalleyConfig.tuning(), 64, t.power()).craterRadius();
        }
        if (skill == TssLink.MOON) {
            return MoonParams.of(MoonConfig.tuning(), 64, Vec3.ZERO, t.power()).craterRadius();
        }
        if (skill == TssLink.PROXIMA) {
            dev.ss05.halley.ProximaParams params = dev.ss05.halley.ProximaParams.of(t.power());
            // Proxima is spaced a quarter wider than its scorch radius.
            return params.scorchRadius() * 1.25;
        }
        // A known base reach, scaled by how far the power is from the skill's initial power.
        double blast = TSS_REACH.getOrDefault(skill.id(), 48d);
        Power p = skill.power();
        // Example: base reach 200, initial power 1, tuned power 2.5 gives 500. Tuned power 0.05 is
        // floored at a ratio of 0.1, giving 20. A missing or non-positive initial power keeps the
        // base reach.
        return blast * Math.max(0.1, p == null || p.initial() <= 0 ? 1 : t.power() / p.initial());
    }

    private static final Map<String, Double> TSS_REACH = Map.of(
            "the_shooting_star", 200d, "gungnir", 412d, "seven_stars", 160d,
            "tesseract", 96d, "meridian", 968d, "hyperion", 80d);

    /** Ticks from firing {@code skill} until it lands, or -1 when that isn't known. */
    private static int impact(Skill skill, Tuning t, ServerPlayer caster) {
        // The clock is divided by speed, which is floored at 0.05. Example: 353 at speed 2 gives
        // 177 ticks; a speed of 0 or less gives 353 / 0.05 = 7060.
        int clock;
        if (skill == TssLink.SKILL) {
            // Halley lands after a fixed lead plus the time its trench takes to plough.
            HalleyParams p = HalleyParams.of(dev.ss05.halley.HalleyConfig.tuning(), 64, t.power());
            clock = 300 + HalleyPlan.ploughTicks(p.trenchLength(), p.scale());
        } else if (skill == TssLink.MOON) {
            // Meridian's contact time depends on whether the caster is in epic mode.
            clock = MoonPlan.contactClock(EpicMode.on(caster));
        } else if (skill == TssLink.PROXIMA) {
            // Proxima always takes 510 ticks at speed 1.
            clock = 510;
        } else if (SkillSet.of(skill) == SkillSet.of(TssLink.SKILL) && TSS_IMPACT.containsKey(skill.id())) {
            clock = TSS_IMPACT.get(skill.id());
        } else if (ADDON_IMPACT.containsKey(skill.id())) {
            clock = ADDON_IMPACT.get(skill.id());
        } else {
            return -1; // unknown flight time
        }
        // Faster casts land sooner.
        return Mth.ceil(clock / Math.max(0.05f, t.speed()));
    }

    /** The pick's own tuning, scaled by the master tuning when there is one. */
    public static Tuning scaled(Pick pick, Tuning base) {
        // Power and speed multiply, damage takes the lower of the two, and width is the pick's
        // alone. Example: pick power 2 with master power 1.5 gives 3.
        return base == null
                ? new Tuning(pick.power(), pick.damage(), pick.speed(), pick.width())
                : new Tuning(pick.power() * base.power(), Math.min(pick.damage(), base.damage()),
                pick.speed() * base.speed(), pick.width());
    }

    private Convergence() {}

    /** How far the nearest weapon's reach must stay from the caster. */
    private static final double SAFE = 24;

    /**
     * A weapon waiting to fire at {@code tick}. A finale ({@code latest} not -1) also waits for the
     * rest of the volley to finish, but no later than {@code latest}.
     */
    private record Pending(UUID caster, ServerLevel level, Skill skill, Tuning tuning, Vec3 at, long tick, long latest) {}

    /**
     * This is a plain ArrayList with no locking, so cast and tick must run on the same thread.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    /**
     * Returns false with nothing queued when the skill is locked or no usable weapon was picked.
     */
    static boolean cast(ServerPlayer player, Tuning dialled) {
        if (!StellarQuartet.unlocked(player) && !NoCooldown.commandCast()) {
            StarBridge.deny(player, "Stellar Convergence unlocks with The Shooting Star - Stellar Quartet (by starsmith) installed");
            return false;
        }
        Picks picks = PICKS.get(player.getUUID());
        List<Weapon> volley = new ArrayList<>();
        List<Weapon> finale = new ArrayList<>();
        if (picks != null) {
            java.util.Set<Skill> seen = new java.util.HashSet<>();
            for (Pick pick : picks.picks()) {
                Skill weapon = find(pick.id());
                // Skips unknown or locked ids and Convergence itself, and drops duplicates so each
                // skill fires at most once per cast.
                if (weapon == null || weapon == TssLink.CONVERGENCE || !seen.add(weapon)) continue;
                // Each pick keeps its own tuning, clamped to its skill and held to the server's limits.
                Tuning t = Limits.hold(weapon, scaled(pick, dialled).clampFor(weapon));
                (finale(weapon) ? finale : volley)
                        .add(new Weapon(weapon, t, impact(weapon, t, player), reach(weapon, t)));
            }
        }
        // This branch also catches a missing submission, so picks is non-null from here on.
        if (volley.isEmpty() && finale.isEmpty()) {
            StarBridge.deny(player, "Tick the weapons to fire on the Stellar Convergence plate (H)");
            return false;
        }
        if (volley.isEmpty()) {
            // Only finale weapons were picked: fire them as the volley.
            volley.addAll(finale);
            finale.clear();
        }
        Vec3 aim = StarBridge.aimGround(player, dev.ss05.halley.HalleyConfig.tuning().reach(), 260);
        // The slowest known flight time. Weapons whose flight time is unknown (-1) don't raise it.
        int total = volley.stream().mapToInt(Weapon::impact).max().orElse(0);
        ServerLevel level = player.serverLevel();
        // Firing starts from the next tick, never the tick of the cast.
        long now = level.getGameTime() + 1;
        Vec3[] at = null;
        // ring() reorders volley in place, so colors, hails and at[i] below all follow the ring
        // order.
        if (picks.ring() && volley.size() > 1) {
            Ring r = ring(player, aim, volley);
            aim = r.centre();
            at = r.spots();
        }
        int[] colors = new int[volley.size()];
        Vec3[] hails = new Vec3[volley.size()];
        for (int i = 0; i < volley.size(); i++) {
            Weapon w = volley.get(i);
            // Each weapon waits so that it lands together with the slowest one.
            Vec3 spot = at != null ? ground(level, at[i], aim.y) : aim;
            // Example: total 758 and an impact of 400 give a hold of 358. A weapon with an unknown
            // flight time fires at once.
            long hold = w.impact() < 0 ? 0 : total - w.impact();
            PENDING.add(new Pending(player.getUUID(), level, w.skill(), w.tuning(), spot, now + hold, -1));
            colors[i] = w.skill().color();
            hails[i] = spot;
        }
        for (Weapon w : finale) {
            // A finale is due no earlier than 60 and no later than 240 ticks after the shared hit.
            PENDING.add(new Pending(player.getUUID(), level, w.skill(), w.tuning(), aim, now + total + FINALE_MIN, now + total + FINALE_MAX));
        }
        HalleyAddon.LOG.info("{} cast Stellar Convergence: {} at {} (all hit in {} ticks{})",
                player.getGameProfile().getName(), volley.stream().map(w -> w.skill().id() + "+" + (w.impact() < 0 ? 0 : total - w.impact())).toList(),
                aim, total, finale.isEmpty() ? "" : ", then " + finale.stream().map(w -> w.skill().id()).toList() + " once the rest are done");
        // Clients get the hit tick now + total, the same tick every volley weapon is timed to land
        // on.
        ConvergenceFx.send(player, new ConvergenceFx(player.getId(), aim, now + total, picks.ring(), colors, hails));
        return true;
    }

    /**
     * Due entries are collected first and fired after the scan, so the iterator is finished before
     * any cast runs.
     */
    static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        List<Pending> release = new ArrayList<>();
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            ServerPlayer caster = server.getPlayerList().getPlayer(p.caster());
            // A dropped entry is never fired, even if the caster returns.
            if (caster == null || caster.serverLevel() != p.level()) {
                it.remove(); // the caster left or changed dimension
                continue;
            }
            if (caster.serverLevel().getGameTime() < p.tick()) continue;
            // A finale waits until the caster's other weapons are done, or until its deadline.
            if (p.latest() >= 0 && caster.serverLevel().getGameTime() < p.latest()
                    && !othersDone(caster.serverLevel(), p.caster())) {
                continue;
            }
            it.remove();
            release.add(p);
        }
        for (Pending p : release) {
            ServerPlayer caster = server.getPlayerList().getPlayer(p.caster());
            SkillSet set = SkillSet.of(p.skill());
            if (caster == null || set == null) continue;
            if (p.latest() >= 0) {
                // latest minus FINALE_MAX is the tick the volley hit, so this logs the finale's
                // delay after the hit.
                HalleyAddon.LOG.info("Stellar Convergence fires its finale, {}, {} ticks after the hit",
                        p.skill().id(), caster.serverLevel().getGameTime() - (p.latest() - FINALE_MAX));
            }
            // Aim the cast at the weapon's spot and skip its cooldown while it fires.
            StrikeAim.set(p.at());
            // The finally block resets the forced cooldown and the aim even when a cast throws, so
            // they never carry over to the next entry.
            NoCooldown.forced(true);
            try {
                set.cast(caster, p.skill(), p.tuning());
            } catch (RuntimeException | LinkageError e) {
                HalleyAddon.LOG.warn("Stellar Convergence couldn't fire {}", p.skill().id(), e);
            } finally {
                NoCooldown.forced(false);
                StrikeAim.set(null);
            }
        }
    }

    static void clear() {
        PENDING.clear();
        PICKS.clear();
    }

    private record Ring(Vec3 centre, Vec3[] spots) {}

    /**
     * Reorders weapons in place, and the spots come back in that same order.
     */
    private static Ring ring(ServerPlayer caster, Vec3 centre, List<Weapon> weapons) {
        // Sort by reach and deal the weapons alternately to either end of the run, so the
        // smallest sits in the middle and the largest at the ends.
        weapons.sort(java.util.Comparator.comparingDouble(Weapon::reach));
        ArrayDeque<Weapon> run = new ArrayDeque<>();
        for (int i = 0; i < weapons.size(); i++) {
            // Example: reaches sorted a ≤ b ≤ c ≤ d ≤ e become d, b, a, c, e.
            if (i % 2 == 0) run.addLast(weapons.get(i)); else run.addFirst(weapons.get(i));
        }
        // After the sort this holds the smallest reach.
        Weapon smallest = weapons.get(0);
        weapons.clear();
        weapons.addAll(run);
        int n = weapons.size();
        double arc = 0;
        for (Weapon w : weapons) arc += 2 * w.reach() + RING_GAP;
        // The circumference equals the total arc. Example: three weapons of reach 48 give 3 × (96
        // + 16) = 336, a radius of 53.5, raised to 64.
        double radius = Math.max(RING, arc / (2 * Math.PI));
        // Each weapon gets an arc in proportion to its own reach and sits in the middle of it.
        double[] offset = new double[n];
        double walked = 0;
        for (int i = 0; i < n; i++) {
            // The spans add up to a full turn, 2π.
            double span = 2 * Math.PI * (2 * weapons.get(i).reach() + RING_GAP) / arc;
            offset[i] = walked + span * 0.5;
            walked += span;
        }
        Vec3 out = new Vec3(caster.getX() - centre.x, 0, caster.getZ() - centre.z);
        // A caster standing on the centre gets a fixed direction, -z, instead of normalizing a
        // zero vector.
        Vec3 away = out.lengthSqr() < 1.0e-6 ? new Vec3(0, 0, -1) : out.normalize();
        // Turn the ring so the weapon with the smallest reach sits on the caster's side.
        double faceAway = Math.atan2(away.z, away.x) - offset[weapons.indexOf(smallest)];
        Vec3 mark = centre;
        Vec3[] spots = new Vec3[n];
        // After 16 tries the last placement is returned even if it is still closer than SAFE.
        for (int tries = 0; tries < 16; tries++) {
            double nearest = Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                double theta = offset[i] + faceAway;
                spots[i] = mark.add(Math.cos(theta) * radius, 0, Math.sin(theta) * radius);
                // Distance from the caster to the edge of the weapon's reach, not to its spot.
                nearest = Math.min(nearest, Math.hypot(caster.getX() - spots[i].x, caster.getZ() - spots[i].z) - weapons.get(i).reach());
            }
            if (nearest >= SAFE) break;
            // away points toward the caster, so the negative scale pushes the centre back by the
            // shortfall plus 8 blocks.
            mark = mark.add(away.scale(-(SAFE - nearest + 8))); // move the ring away and try again
        }
        // Spots keep the mark's height; the caller drops them onto the ground.
        return new Ring(mark, spots);
    }

    /** Whether {@code skill} is The Shooting Star's Gravitia, which fires after the rest of the volley. */
    public static boolean finale(Skill skill) {
        // Only the id "gravitia" in the Halley skill's own set counts; a gravitia id from another
        // set fires as part of the volley.
        return skill.id().equals("gravitia") && SkillSet.of(skill) == SkillSet.of(TssLink.SKILL);
    }

    /** RimuLib's carving internals, looked up once by reflection. */
    private static Field live, lingering, carvingLevel;
    private static boolean warned;

    /**
     * Whether none of {@code caster}'s Halley, Meridian or Proxima casts is still busy and no
     * unfinished carving is live in {@code level}.
     */
    private static boolean othersDone(ServerLevel level, UUID caster) {
        if (Spell.busy(TssLink.SKILL, caster) || Spell.busy(TssLink.MOON, caster)
                || Spell.busy(TssLink.PROXIMA, caster)) {
            return false;
        }
        try {
            if (live == null) {
                // The fields are looked up on the first call only, while live is still null.
                live = Carving.class.getDeclaredField("LIVE");
                lingering = Carving.class.getDeclaredField("LINGERING");
                carvingLevel = Carving.class.getDeclaredField("level");
                live.setAccessible(true);
                lingering.setAccessible(true);
                carvingLevel.setAccessible(true);
            }
            // Both collections are copied before they are read, so changes made elsewhere during
            // the scan don't break the loop.
            List<?> finished = new ArrayList<>((Collection<?>) lingering.get(null));
            for (Object c : new ArrayList<>((Collection<?>) live.get(null))) {
                // A carving blocks the finale only if it is in this level, not done, and not in
                // LINGERING.
                if (c instanceof Carving carving && carvingLevel.get(carving) == level
                        && !carving.done() && !finished.contains(carving)) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException moved) {
            // Warn once; without the carvings the finale fires at its earliest time.
            if (!warned) {
                warned = true;
                HalleyAddon.LOG.warn(
                        "Stellar Convergence can't see RimuLib's carvings; its finale fires {} ticks after the hit",
                        FINALE_MIN, moved);
            }
            // A reflection failure counts as done, so from then on the finale fires at FINALE_MIN.
            return true;
        }
    }

    /** The first unlocked skill with {@code id} in the remote skill set, or null. */
    static Skill find(String id) {
        SkillSet set = remote();
        if (set != null) {
            for (Skill s : set.skills) {
                // Locked entries are skipped even if their id matches.
                if (s.id().equals(id) && !(s instanceof LockedSkill)) {
                    return s;
                }
            }
        }
        return null;
    }

    /** The skill set the Halley skill belongs to. */
    static SkillSet remote() {
        return SkillSet.of(TssLink.SKILL);
    }

    /**
     * Drops {@code at} onto the ground; uses {@code aimY} where the chunk isn't loaded or there is
     * no ground.
     */
    private static Vec3 ground(ServerLevel level, Vec3 at, double aimY) {
        int gx = Mth.floor(at.x), gz = Mth.floor(at.z);
        // gx >> 4 and gz >> 4 are the chunk coordinates of the block.
        if (!level.hasChunk(gx >> 4, gz >> 4)) {
            return new Vec3(at.x, aimY, at.z);
        }
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz);
        // A height at or just above the minimum build height counts as no ground.
        return new Vec3(at.x, y <= level.getMinBuildHeight() + 1 ? aimY : y, at.z);
    }
}
