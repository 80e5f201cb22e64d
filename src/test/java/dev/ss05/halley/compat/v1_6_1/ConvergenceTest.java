/*
 * Drives Stellar Convergence end to end in a game with star_quartet loaded. start() wraps
 * ConvergenceFx.PACKET.clientReceiver, so every effect packet is kept in FX and is still handed to
 * the previous receiver. Picks are set either through the plate menu or by sending
 * Convergence.Picks directly, and the cast is made with "cast" or with ssa strike. The flights a
 * cast starts are read back through i11i1ii111.liiillli1l, keyed by the player's UUID. The tests
 * share one game and clear FX before each cast, so FX.get(0) is always that cast's packet.
 */
package dev.ss05.halley.compat.v1_6_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1211.client.api.NetClientApi;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;
import cyou.rimuru.shootingstardemo.mc1211.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.mc1211.i11i1ii111;
import cyou.rimuru.shootingstardemo.mc1211.lii11i1li;
import cyou.rimuru.shootingstardemo.mc1211.liii1iii1;
import dev.ss05.halley.client.AdditionPanel;
import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.net.ChoicePayload;
import example.Console;
import example.Example;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConvergenceTest {
    static Example ex;
    /** Each Stellar Convergence effect packet this client received. */
    static final List<ConvergenceFx> FX = new ArrayList<>();

    @BeforeAll
    static void start() {
        ex = new Example("shooting_star_demo", "star_quartet");
        // The previous receiver is kept and still called, so client-side effects, which
        // ConvergenceView.any() later checks, still happen.
        Consumer<ConvergenceFx> client = ConvergenceFx.PACKET.clientReceiver;
        ConvergenceFx.PACKET.clientReceiver = fx -> { FX.add(fx); client.accept(fx); };
    }

    static lii11i1li flying(liii1iii1 skill) {
        // Returns the record for this skill and player, whose until and target fields the tests
        // compare.
        return i11i1ii111.liiillli1l(skill, ex.player.getUUID());
    }

    static Convergence.Pick pick(String id, float power, float damage, float speed) {
        return new Convergence.Pick(id, power, damage, speed, 0);
    }

    static Vec3 pointOf(ConvergenceFx fx, liii1iii1 skill) {
        // Finds a skill's landing spot by the index of its colour in colors(), so points and
        // colors must be parallel arrays with one distinct colour per skill.
        return fx.points()[Arrays.stream(fx.colors()).boxed().toList().indexOf(skill.color())];
    }

    @Test
    void picksFromThePlateLandTogetherInARingThenGravitia() {
        ex.menu("stellar_convergence");
        for (String k : List.of("1", "2", "5", "7", "9")) ex.key(k); // TSS, Gungnir, Gravitia, Halley, Proxima
        ex.menu(null);
        FX.clear();
        String log = Console.of(() -> ex.line("cast stellar_convergence"));
        assertTrue(log.contains("Dev cast Stellar Convergence"), log);
        ConvergenceFx fx = FX.get(0);
        assertTrue(fx.ring() && ConvergenceView.any());
        assertEquals(ex.player.getId(), fx.casterId());
        // Five picks but four points: Gravitia is held back from the volley.
        assertEquals(4, fx.points().length); // Gravitia is not in the volley
        // Horizontal distance only; every point must lie on the same ring around the target, to
        // within 1e-6.
        double radius = Math.hypot(fx.points()[0].x - fx.target().x, fx.points()[0].z - fx.target().z);
        assertTrue(radius >= Convergence.RING, "radius " + radius);
        Vec3 near = fx.points()[0];
        for (Vec3 p : fx.points()) {
            assertEquals(radius, Math.hypot(p.x - fx.target().x, p.z - fx.target().z), 1e-6);
            if (p.distanceToSqr(ex.player.position()) < near.distanceToSqr(ex.player.position())) near = p;
        }
        // The nearest spot lies on the line from the mark to the caster.
        Vec3 side = ex.player.position().subtract(fx.target()).multiply(1, 0, 1).normalize();
        Vec3 spot = near.subtract(fx.target()).multiply(1, 0, 1).normalize();
        // Both directions are flattened to the ground plane and normalised, so a dot product of 1
        // means the nearest spot points straight at the caster.
        assertEquals(1, side.dot(spot), 1e-6);

        ex.tick(200);
        for (liii1iii1 skill : List.of(liii1iii1.THE_SHOOTING_STAR, liii1iii1.GUNGNIR)) {
            assertEquals(fx.hitAt(), flying(skill).until, skill.id());
            assertEquals(pointOf(fx, skill), flying(skill).target, skill.id());
        }
        // Ticks until 250 past the hit; the finale's launch is recovered as until minus Gravitia's
        // duration minus hitAt, and must fall 60 to 240 ticks after the hit.
        log = Console.of(() -> ex.tick((int) (fx.hitAt() + 250 - ex.level.getGameTime())));
        assertTrue(log.contains("fires its finale, gravitia"), log);
        lii11i1li finale = flying(liii1iii1.GRAVITIA);
        long after = finale.until - liii1iii1.GRAVITIA.duration() - fx.hitAt();
        assertTrue(after >= 60 && after <= 240, "finale " + after + " ticks after the hit");
        assertEquals(fx.target(), finale.target);
    }

    @Test
    void eachPickKeepsItsTuningScaledByTheCastAndIsHeldToTheSlowest() {
        // Seven Stars is picked twice, the first time with infinite damage, to test duplicates and
        // damage holding.
        NetClientApi.send(new Convergence.Picks(false, List.of(pick("seven_stars", 2, Float.POSITIVE_INFINITY, 4),
                pick("meridian", 1, 1, 1), pick("tesseract", 1, 1, 1), pick("seven_stars", 1, 1, 1))));
        FX.clear();
        long now = ex.level.getGameTime();
        // The command returns 1 on success; the block coordinates are centred to 40.5 and -59.5
        // while y stays 65.
        String log = Console.of(() -> assertEquals(1, ex.command("ssa strike stellar_convergence at 40 65 -60 1.5 2 1.5")));
        Vec3 aim = new Vec3(40.5, 65, -59.5);
        ConvergenceFx fx = FX.get(0);
        // 213 / 1.5 gives 142, so every flight is timed to land together one tick past now plus
        // Meridian's time.
        assertEquals(now + 1 + 142, fx.hitAt()); // Meridian at speed 1.5 is the slowest: 213 / 1.5
        assertEquals(aim, fx.target());
        log += Console.of(() -> ex.tick(100));
        // Power is the pick's power times the cast's 1.5: 2 gives 3.0 for Seven Stars and 1 gives
        // 1.5 for Meridian.
        assertTrue(log.contains("Seven Stars at (41, 65, -59) with power 3.0, damage 2.0, speed 5.0"), log);
        assertTrue(log.contains("Meridian at (41, 65, -59) with power 1.5, damage 1.0, speed 1.5"), log);
        // Counting splits shows the duplicate Seven Stars fired once, and the power 3.0 above
        // shows the first pick was the one kept.
        assertEquals(1, log.split("cast Seven Stars", -1).length - 1, log);
        for (liii1iii1 skill : List.of(liii1iii1.SEVEN_STARS, liii1iii1.MERIDIAN)) {
            assertEquals(fx.hitAt(), flying(skill).until, skill.id());
            assertEquals(aim, flying(skill).target);
        }
        // A weapon with no known flight time fires at once.
        assertEquals(now + 1 + 134, flying(liii1iii1.TESSERACT).until); // 200 / 1.5

        // Gravitia alone is the volley, not a finale.
        NetClientApi.send(new Convergence.Picks(true, List.of(pick("gravitia", 1, 1, 1))));
        // The Picks sent just above hold Gravitia alone, so its listing as "[gravitia+0]" with no
        // "once the rest" wait shows it fires in the volley.
        log = Console.of(() -> ex.command("ssa strike stellar_convergence"));
        assertTrue(log.contains("Stellar Convergence: [gravitia+0]") && !log.contains("once the rest"), log);
    }

    @Test
    void refusedWithoutTheQuartetOrWithNothingToFire() {
        try {
            // With every choice sent as false, the cast is refused with the unlock message.
            PacketDistributor.sendToServer(new ChoicePayload(false, false, false, false));
            String out = Console.of(() -> assertFalse(ShootingStarDemo.SET.cast(ex.player, TssLink.CONVERGENCE,
                    Tuning.initial(TssLink.CONVERGENCE))));
            assertTrue(out.contains("[to Dev] Stellar Convergence unlocks with"), out);

            // None of these picks can fire: the convergence itself, a locked skill and an unknown
            // id, so the strike returns 0.
            NetClientApi.send(new Convergence.Picks(true, List.of(pick("stellar_convergence", 1, 1, 1),
                    pick("ton618_last_light", 1, 1, 1), pick("nosuch", 1, 1, 1))));
            out = Console.of(() -> assertEquals(0, ex.command("ssa strike stellar_convergence")));
            assertTrue(out.contains("[to Dev] Tick the weapons to fire on the Stellar Convergence plate (H)"), out);
            assertTrue(out.contains("[cmd error] The skill didn't cast"), out);
        } finally {
            // Resends the client's own choices so later tests in this class see the quartet
            // unlocked again.
            AdditionPanel.sendChoices();
        }
    }
}
