/*
 * Fires flares of each tier in one shared demo game and checks what each does. The first test
 * refuses an unknown tier and lets a minor flare's warning run out with no block or fire change.
 * It then checks that a major flare sets an open pig alight, spares a roofed one and changes only
 * leaf blocks. The second test starts a cataclysm directly through the bridge and expects the full
 * strike: glass, a hurt and pushed player and one zone.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.compat.StarBridge;
import example.Console;
import example.Example;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Solar flares by their tiers, near the player at 0 65 0. */
class ProximaFlaresTest {
    static Example game;

    @BeforeAll
    static void start() {
        game = new Example("shooting_star_demo");
    }

    static Mob pig(double x, double z) {
        Mob mob = new Mob(game.level, "minecraft:pig", 20);
        mob.setPos(x, 65, z);
        game.level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void minorOnlyLightsTheSkyMajorBurnsCreaturesUnderTheSkyAndPlantsHugeIsRefused() {
        Mob open = pig(5.5, 5.5), roofed = pig(-4.5, 5.5);
        // Stone at -5 5 for y 67, 68 and 69 gives the roofed pig, standing in that column, the
        // three solid blocks that the warning asks for.
        for (int y = 67; y < 70; y++) game.level.setBlock(new BlockPos(-5, y, 5), Blocks.STONE.defaultBlockState(), 3);
        Map<String, Integer> before = game.level.blockChanges();
        String out = Console.of(() -> {
            game.line("/ssa flare huge");
            game.line("/ssa flare minor");
            // 60 * 20 + 20 = 1220 ticks: the 60-second warning at 20 ticks a second, then one more
            // second.
            game.tick(60 * 20 + 20);
        });
        assertTrue(out.contains("[cmd error] A flare is minor, major or cataclysm"), out);
        assertTrue(out.contains("solar flare will light up the sky in 60 s."), out);
        assertEquals(before, game.level.blockChanges());
        assertFalse(open.isOnFire());

        out = Console.of(() -> {
            game.line("/ssa flare major 5");
            game.tick(5 * 20 + 10);
        });
        assertTrue(out.contains("solar flare strikes near") && out.contains("get under 3 solid blocks!"), out);
        assertTrue(open.isOnFire());
        assertFalse(roofed.isOnFire());
        Map<String, Integer> after = game.level.blockChanges();
        // The count of burned leaves must grow. Removing that key from both maps lets the next
        // check demand that every other change count stays the same.
        assertTrue(after.remove("oak_leaves -> air") > before.getOrDefault("oak_leaves -> air", 0));
        before.remove("oak_leaves -> air");
        assertEquals(before, after, "only the plants burn");
    }

    @Test
    void aCataclysmIsTheWholeStrikeWithNoCasterAndPushesThePlayer() {
        double z = game.player.getZ();
        StarBridge.startFlare(game.player, new Vec3(0.5, 65, 40.5), 7L, ProximaParams.flare(0.5f, ProximaParams.CATACLYSM),
                new CastTuning(0.5f, 1f, 1f));
        game.tick(640 - 350 + 10);
        assertTrue(game.level.blockChanges().containsKey("grass_block -> glass"));
        assertTrue(game.player.getHealth() < 20);
        assertTrue(game.player.getZ() < z - 1, "pushed from " + z + " to " + game.player.getZ());
        assertEquals(1, ProximaStrike.zoneLines(game.level).size());
    }
}
