/*
 * Checks HalleyPlan's timing and comet path and HalleyParams' scaling and int-array wire format as
 * pure calculations, with no running game.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class HalleyPlanTest {
    static final HalleyConfig.Tuning DEFAULTS = HalleyConfig.Tuning.DEFAULTS;

    @Test
    void theCometTouchesDownAt300PloughsAlongTheFacingAndLandsOnTheMark() {
        // ploughTicks is not proportional: (90, 1) gives 45 but (180, 2) gives 64, and a zero
        // first argument means no plough at all; durationFor(90) is 445, that is the 300-tick
        // touchdown, the 45 plough ticks and 100 more.
        assertEquals(45, HalleyPlan.ploughTicks(90, 1));
        assertEquals(64, HalleyPlan.ploughTicks(180, 2));
        assertEquals(0, HalleyPlan.ploughTicks(0, 1));
        assertEquals(445, HalleyPlan.durationFor(90));

        // Worked case: the mark is at z 40, the comet touches down at z -50, 90 blocks back, at
        // tick 300 and covers them in 45 ticks, so it is at z -5 halfway at 322.5 and holds the
        // mark from 345 on, always half a block above the ground height 65.
        HalleyPlan plan = new HalleyPlan(new Vec3(0, 65, 0), new Vec3(0, 65, 40), 0f, 7L, HalleyParams.of(DEFAULTS, 65, 1f));
        assertEquals(445, plan.duration);
        assertTrue(plan.comet(0).y > 1000, "it dives in from high up");
        assertClose(new Vec3(0, 65.5, -50), plan.comet(300));
        assertClose(new Vec3(0, 65.5, -5), plan.comet(322.5));
        assertClose(new Vec3(0, 65.5, 40), plan.comet(345));
        assertClose(new Vec3(0, 65.5, 40), plan.comet(400));

        // The crater is 8 deep at the mark and ends about 20 out; the trench runs from the touchdown to the crater.
        assertEquals(56, plan.craterFloor(0, 40));
        // Integer.MIN_VALUE is the "outside" answer: 25 blocks from the mark is past the crater's
        // edge.
        assertEquals(Integer.MIN_VALUE, plan.craterFloor(0, 65));
        assertTrue(plan.trenchFloor(0, -20) < 64);
        assertEquals(Integer.MIN_VALUE, plan.trenchFloor(0, -60));
        // The trench is narrow and bounded at both ends: 20 blocks to the side, 10 blocks behind
        // the touchdown, and the mark itself, which belongs to the crater, all fall outside it.
        assertEquals(Integer.MIN_VALUE, plan.trenchFloor(20, -20));
        assertEquals(Integer.MIN_VALUE, plan.trenchFloor(0, 40));
    }

    @Test
    void paramsScaleWithPowerAndSurviveEncodeDecodeWhileBadDataFallsBackToPowerOne() {
        HalleyParams p = HalleyParams.of(DEFAULTS, 70, 2f);
        // The expected record spells out every field, so any change to the scaling or to the field
        // order fails this line.
        assertEquals(new HalleyParams(40f, 4f, 180f, 24f, 2f, 70), p);
        assertEquals(p, HalleyParams.decode(p.encode()));
        HalleyParams fallback = HalleyParams.of(DEFAULTS, 64, 1f);
        int[] foreign = p.encode();
        // Bumping the first encoded int makes the data foreign; decode treats null, too-short and
        // foreign arrays alike and returns the power-1 params at ground height 64.
        foreign[0]++;
        for (int[] bad : new int[][]{null, {1, 2, 3}, foreign}) assertEquals(fallback, HalleyParams.decode(bad));
    }

    static void assertClose(Vec3 want, Vec3 got) {
        assertTrue(want.distanceTo(got) < 1e-6, () -> "want " + want + " got " + got);
    }
}
