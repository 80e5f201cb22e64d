package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.mc1211.api.NetApi;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.shootingstardemo.mc1211.ll1i111l11;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The server's half of a cast, shared by the two strikes: an FX packet to every
 * client in range, then a world effect ticked on the server until it finishes.
 */
abstract class Spell {

    /**
     * tickAll walks a copy, so finished strikes can be removed from this list while it runs.
     */
    private static final List<Spell> ACTIVE = new ArrayList<>();

    final Skill skill;
    final ServerLevel level;
    /** Held by UUID, not by reference, so the strike keeps going after its caster leaves. */
    final UUID casterId;
    final Vec3 origin;
    final Vec3 target;
    final long seed;
    private final CastTuning tuning;
    /** The caster's facing when the strike began. */
    private final float yaw;

    /** Null once the caster has gone; the strike runs on without them. */
    protected ServerPlayer caster;
    /** Entity id sent with the FX as the caster. */
    private final int fxCaster;

    protected int age;
    /** The strike's clock, advanced by the tuning's speed every server tick. */
    private double clock;

    Spell(Skill skill, ServerPlayer caster, Vec3 target, long seed, CastTuning tuning) {
        this.skill = skill;
        this.level = caster.serverLevel();
        this.casterId = caster.getUUID();
        this.caster = caster;
        this.fxCaster = caster.getId();
        this.origin = caster.position();
        this.target = target;
        this.seed = seed;
        this.tuning = tuning;
        this.yaw = caster.getYRot();
    }

    /**
     * A strike with no caster: {@code near} only gives it a level and a facing, its
     * caster id is random, and it starts at {@code startTick} from the target itself.
     */
    Spell(Skill skill, ServerPlayer near, Vec3 target, long seed, CastTuning tuning,
          int startTick) {
        this.skill = skill;
        this.level = near.serverLevel();
        this.casterId = UUID.randomUUID();
        this.caster = null;
        this.fxCaster = near.getId();
        this.origin = target;
        this.target = target;
        this.seed = seed;
        this.tuning = tuning;
        this.yaw = near.getYRot();
        // Age and clock start together, so the first tick runs the plan from startTick, not from
        // 0.
        this.age = startTick;
        this.clock = startTick;
    }

    /** One world tick of the effect. */
    protected abstract void onTick(int t);

    protected abstract boolean finished();

    /** The effect's parameters, sent to clients with the FX. */
    protected abstract int[] fxParams();

    /** Called once the strike has been removed. */
    protected abstract void onEnd();

    protected abstract boolean worldDone();

    /** How far the effect reaches from the target; the FX is sent a margin past it. */
    protected abstract double reach();

    /** Maps the strike's clock to the plan's tick; unchanged by default. */
    protected double planClock(double clock) {
        return clock;
    }

    /**
     * @return true once the effect has run out and should be removed
     */
    private boolean tick() {
        // Look the caster up again each tick; one in another level counts as gone.
        caster = level.getServer().getPlayerList().getPlayer(casterId);
        // getPlayer finds the caster in any level; in another level they count as gone for this
        // tick only and are looked up again next tick.
        if (caster != null && caster.level() != level) caster = null;
        // Floored: a clock of 2.5 makes tick 2 due.
        int due = (int) Math.floor(planClock(clock));
        // Catches up every due tick, checking finished() before each. At speed 0.5 from 0, server
        // ticks run plan ticks 0, none, 1, none; at speed 2 they run 0, then 1 and 2.
        while (age <= due && !finished()) {
            onTick(age);
            age++;
        }
        // Advanced after running, so the starting tick always runs on the first server tick.
        clock += tuning.speed();
        return finished();
    }

    static void start(Spell spell) {
        ACTIVE.add(spell);
        StrikeFx fx = new StrikeFx(SkillSet.indexOf(spell.skill), spell.fxCaster, spell.origin,
                spell.target, spell.yaw, spell.seed, spell.fxParams(),
                everyone(spell.casterId) ? StrikeFx.FLAG_FOR_EVERYONE : 0, spell.tuning.power(),
                spell.tuning.speed());
        // At least 512 blocks: a reach of 600 gives 664. Compared squared, so no square root is
        // taken.
        double range = Math.max(512.0, spell.reach() + 64.0);
        for (ServerPlayer player : spell.level.players()) {
            if (player.distanceToSqr(spell.target) <= range * range
                    && NetApi.canSend(player, StrikeFx.PACKET)) {
                NetApi.send(player, fx);
            }
        }
    }

    /** Asks the Shooting Star demo about this caster; false when that call is unavailable. */
    private static boolean everyone(UUID caster) {
        try {
            return ll1i111l11.liiillli1l(caster);
        } catch (LinkageError | RuntimeException unknown) {
            return false;
        }
    }

    /** Whether a strike of this skill whose world effect is not done is running for this caster. */
    static boolean busy(Skill skill, UUID caster) {
        for (Spell spell : ACTIVE) {
            // Unlike running(), a strike whose world effect is done no longer counts.
            if (spell.skill == skill && spell.casterId.equals(caster) && !spell.worldDone()) return true;
        }
        return false;
    }

    /** Whether any strike of this skill is running for this caster, its world effect done or not. */
    static boolean running(Skill skill, UUID caster) {
        for (Spell spell : ACTIVE) {
            if (spell.skill == skill && spell.casterId.equals(caster)) return true;
        }
        return false;
    }

    static void tickAll() {
        // A copy, because strikes are removed from the list inside the loop.
        for (Spell spell : List.copyOf(ACTIVE)) {
            boolean done;
            try {
                done = spell.tick();
            } catch (RuntimeException | LinkageError failed) {
                // A broken world effect must not keep failing every server tick:
                // log it, then retire it like a finished one.
                HalleyAddon.LOG.error("{} failed and was stopped", spell.skill.id(), failed);
                done = true;
            }
            if (done) {
                ACTIVE.remove(spell);
                try {
                    spell.onEnd();
                } catch (RuntimeException | LinkageError failed) {
                    // Already off the list: it fails once, never again.
                    HalleyAddon.LOG.error("{} failed while ending", spell.skill.id(), failed);
                }
            }
        }
    }

    /**
     * Drops every strike without calling onEnd.
     */
    static void clear() {
        ACTIVE.clear();
    }
}
