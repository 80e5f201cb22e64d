/*
 * Fires one Proxima strike at 0 65 40 with pigs set in each ring and under stone or glass roofs,
 * then checks which are killed, burned, slowed, pushed or spared. The setup also gathers the
 * refusals of a repeated strike and a switched-off one. It records fire and slowness right after
 * the wave, so later ticking by the zone test cannot change what the ring test reads. The zone
 * test adds fresh pigs and ticks on, checking that the radiation weakens toward the edge and over
 * time, then ends.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.ProximaConfig;
import example.Console;
import example.Example;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** `/ssa strike proxima at 0 65 40 0.5` (bowl 18, char 50, scorch 110), radiation for 1 minute at power 1. */
class ProximaRulesTest {
    static Example game;
    static String refusals;
    static Mob bowl, charred, stoneRoofed, glassRoofed, scorched, beyond;
    /** Right after the wave: alight (charred, glass-roofed, stone-roofed), slowed (scorched). */
    static boolean[] after;

    /**
     * Sets a static ProximaConfig value by field name through reflection. ProximaZonesTest and
     * SolarFlaresTest call it too, and a value set here holds for later tests in the same JVM
     * until it is set again.
     */
    @SuppressWarnings("unchecked")
    static void config(String name, Object value) throws ReflectiveOperationException {
        var field = ProximaConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        ((ModConfigSpec.ConfigValue<Object>) field.get(null)).set(value);
    }

    static Mob mob(double x, double z, Block roof) {
        Mob mob = new Mob(game.level, "minecraft:pig", 20);
        mob.setPos(x, 65, z);
        game.level.addFreshEntity(mob);
        for (int y = 67; roof != null && y < 70; y++) {
            game.level.setBlock(BlockPos.containing(x, y, z), roof.defaultBlockState(), 3);
        }
        return mob;
    }

    @BeforeAll
    static void strike() throws ReflectiveOperationException {
        game = new Example("shooting_star_demo");
        config("radiationMinutes", 1);
        // With the class comment's radii measured from 0 40: 5.5 lies in the bowl (18), 30.5 and
        // -29.5 in the char ring (50), 80.5 in the scorch ring (110), and 150.5 beyond them all.
        // The glass-roofed pig at z 70.5 is also 30.5 out.
        bowl = mob(5.5, 40.5, null);
        charred = mob(30.5, 40.5, null);
        stoneRoofed = mob(-29.5, 40.5, Blocks.STONE);
        glassRoofed = mob(0.5, 70.5, Blocks.GLASS);
        scorched = mob(80.5, 40.5, null);
        beyond = mob(150.5, 40.5, null);
        refusals = Console.of(() -> {
            game.line("/ssa strike proxima at 0 65 40 0.5");
            game.line("/ssa strike proxima at 0 65 40 0.5");
        });
        config("enabled", false);
        refusals += Console.of(() -> game.line("/ssa strike proxima"));
        config("enabled", true);
        game.tick(650);
        after = new boolean[] {charred.isOnFire(), glassRoofed.isOnFire(), stoneRoofed.isOnFire(),
            scorched.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)};
    }

    @Test
    void castingIsRefusedOutLoudWhileRunningOrSwitchedOff() {
        assertTrue(refusals.contains("[to Dev] Proxima is already running"), refusals);
        assertTrue(refusals.contains("[to Dev] Proxima is switched off on this server"), refusals);
        // Counts the error lines. A limit of -1 keeps trailing empty parts, so text that ends in
        // the match still splits into one more part than there are matches: "a X b X" gives 3
        // parts and 2 matches.
        assertEquals(2, refusals.split("\\[cmd error] The skill didn't cast", -1).length - 1);
    }

    @Test
    void ringsEraseBowlCharAndScorchUnlessShelteredByNonGlassBlocks() {
        assertFalse(bowl.isAlive());
        assertTrue(charred.getHealth() < 20 && after[0]);
        assertTrue(glassRoofed.getHealth() < 20 && after[1], "glass doesn't shelter");
        assertEquals(20f, stoneRoofed.getHealth());
        assertFalse(after[2]);
        assertTrue(scorched.getHealth() < 20 && after[3]);
        assertTrue(scorched.getX() > 81, "pushed out " + scorched.getX());
        assertEquals(20f, beyond.getHealth());
        assertEquals(150.5, beyond.getX());
    }

    @Test
    void theZoneHurtsLessTowardItsEdgeAndAsItFadesThenGoes() {
        // These pigs are placed after the wave, so they feel only the zone: one at its centre and
        // one 18 blocks out.
        Mob middle = mob(0.5, 40.5, null), edge = mob(18, 40.5, null);
        game.tick(20);
        float fresh = 20 - middle.getHealth();
        assertTrue(fresh > 1.5 && fresh < 3, "fresh " + fresh);
        assertTrue(20 - edge.getHealth() < fresh / 2, "edge " + edge.getHealth());
        game.tick(400);
        float before = middle.getHealth();
        game.tick(20);
        assertTrue(before - middle.getHealth() < fresh / 1.5, "faded " + (before - middle.getHealth()));
        game.tick(400);
        before = middle.getHealth();
        game.tick(40);
        // By now 650 + 20 + 400 + 20 + 400 + 40 = 1530 ticks have run since the strike command.
        // That is past the 1200 ticks a one-minute zone spans at 20 ticks a second.
        assertEquals(before, middle.getHealth());
        assertTrue(ProximaStrike.zoneLines(game.level).isEmpty());
    }
}
