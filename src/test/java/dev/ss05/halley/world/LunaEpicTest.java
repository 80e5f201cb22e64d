/*
 * Two world tests of Luna: an epic cast at power 2, chosen on Luna's menu card, counted by the
 * blocks it lays, and a MoonBuild run directly, checking the moon's sphere shape, its share of
 * holes and its single molten heart. laid() sums the level's recorded block changes that end in a
 * given block.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.EpicMode;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;
import example.Example;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Luna at power 2 with the epic choice made on Luna's card, and the moon's fill. */
class LunaEpicTest {
    static Example game;

    @BeforeAll
    static void start() {
        game = new Example("shooting_star_demo");
    }

    /**
     * Keys name a change as "from -> to", so matching the end picks every change into the named
     * block; values are counts.
     */
    static int laid(String kind) {
        return game.level.blockChanges().entrySet().stream()
                .filter(e -> e.getKey().endsWith("-> shooting_star_addition:" + kind))
                .mapToInt(e -> e.getValue()).sum();
    }

    @Test
    void epicLunaAtPowerTwoMakesContactLaterWithABiggerMoon() {
        game.line("menu luna");
        game.line("key G");
        game.line("menu");
        assertTrue(EpicMode.on(game.player));
        // Clears the record so only this cast's changes count.
        game.level.clearBlockChanges();
        game.player.setXRot(2.35f);
        game.line("cast luna 2 1 1");
        // With 499 ticks run, still one tick before contact, no block may have changed yet.
        game.tick(499); // epic: the contact comes at clock 500, not 420
        assertTrue(game.level.blockChanges().isEmpty(), game.level.blockChanges().toString());
        while (StarBridge.alreadyFlying(true, game.player) && game.level.getGameTime() < 3000) game.tick(10);
        String world = game.world();
        // A moon of radius 24 (12 at power 1): some 58 000 blocks.
        assertTrue(laid("moon_cheese") + laid("holey_moon_cheese") > 45000, world);
        assertEquals(1, laid("molten_moon_cheese"), world);
        assertTrue(world.contains("stone -> air") && world.contains("killed: "), world);
    }

    @Test
    void theMoonIsASphereOfCheeseAndHolesWithOneMoltenHeartOnlyWhenAsked() throws InterruptedException {
        BlockState cheese = HalleyContent.MOON_CHEESE.get().defaultBlockState();
        BlockState holey = HalleyContent.HOLEY_MOON_CHEESE.get().defaultBlockState();
        BlockState molten = HalleyContent.MOLTEN_MOON_CHEESE.get().defaultBlockState();
        // Builds once with a core and once without, at marks 30 apart on x, so the two spheres of
        // radius 8 never touch.
        for (boolean core : new boolean[] {true, false}) {
            Vec3 mark = new Vec3(core ? -120.5 : -150.5, 65, -120.5);
            MoonParams p = new MoonParams(8, 8, core, 20, 65, 0, 0, 100, false);
            MoonPlan plan = new MoonPlan(mark, mark, 42L, p);
            MoonBuild build = new MoonBuild(game.level, plan, 8, plan::craterFloor, (x, y, z, s) -> null, null);
            build.moon();
            // Bounded at 5000 build ticks; done() is asserted after the loop.
            for (int i = 0; i < 5000 && !build.done(); i++) {
                build.tick();
                Thread.sleep(1);
            }
            assertTrue(build.done());
            int inside = 0, holes = 0, hearts = 0;
            BlockPos c = plan.core;
            // Scans the 21³ cube around the core, -10 to +10 on each axis: n % 21 gives x, n / 21
            // % 21 gives y, n / 441 gives z, so n = 0 is core - 10 on all three and n = 9260 is
            // core + 10.
            for (int n = 0; n < 21 * 21 * 21; n++) {
                BlockPos at = new BlockPos(c.getX() + n % 21 - 10, c.getY() + n / 21 % 21 - 10, c.getZ() + n / 441 - 10);
                BlockState s = game.level.getBlockState(at);
                // Distance from the block's centre to restCentre: every block within 8 must be
                // moon and every block beyond must not.
                double d = new Vec3(at.getX() + .5, at.getY() + .5, at.getZ() + .5).distanceTo(plan.restCentre);
                boolean moon = s == cheese || s == holey || s == molten;
                assertEquals(d <= 8, moon, at + " at " + d + " is " + s);
                inside += moon ? 1 : 0;
                holes += s == holey ? 1 : 0;
                if (s == molten) {
                    hearts++;
                    assertEquals(plan.core, at);
                }
            }
            assertEquals(core ? 1 : 0, hearts);
            // Holey blocks must make up between 8 and 16 percent of the moon's blocks.
            assertTrue(holes > inside * 0.08 && holes < inside * 0.16, holes + " of " + inside);
        }
    }
}
