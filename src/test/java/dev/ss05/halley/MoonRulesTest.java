/*
 * Checks MoonPlan's clock warp and descent path and MoonParams' scaling and wire format with no
 * running game; plan() builds the same plan with only the epic flag varied.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Luna's plan and params: the contact clock and warp, the fall, and the params sent to clients. */
class MoonRulesTest {
    static final Vec3 MARK = new Vec3(10.5, 65, 20.5);

    static MoonPlan plan(boolean epic) {
        // Ground height 65, offset (0, -3, 30) and power 1 are fixed, so plain and epic plans
        // differ only in their params' epic flag.
        MoonParams p = MoonParams.of(MoonConfig.Tuning.DEFAULTS, 65, new Vec3(0, -3, 30), 1f).withEpic(epic);
        return new MoonPlan(Vec3.ZERO, MARK, 7L, p);
    }

    @Test
    void theEpicFallReachesTheSameContactLaterOnTheClock() {
        assertEquals(420, MoonPlan.contactClock(false));
        assertEquals(500, MoonPlan.contactClock(true));
        MoonPlan plain = plan(false), epic = plan(true);
        // Without epic the warp is the identity, so the plain plan's time equals the game clock.
        for (int clock : new int[] {0, 250, 420, 500, 600}) assertEquals(clock, plain.warp(clock), 1e-9);
        // The epic clock is stretched: clock 500 maps to CONTACT, clock 250 maps to 210, and
        // running 80 ticks past DURATION ends exactly at DURATION.
        assertEquals(MoonPlan.CONTACT, epic.warp(MoonPlan.contactClock(true)), 1e-9);
        assertEquals(210, epic.warp(250), 1e-9);
        assertEquals(MoonPlan.DURATION, epic.warp(MoonPlan.DURATION + 80), 1e-9);
        // Strictly increasing means the epic warp never repeats or rewinds a moment of the fall.
        for (double c = 1; c < 800; c++) assertTrue(epic.warp(c) > epic.warp(c - 1), "warp runs forward at " + c);

        // The moon comes down over the mark and touches the ground at the contact, then rests past it.
        double r = plain.params.moonRadius();
        assertTrue(plain.centre(0).y > 1000 && plain.centre(0).z < MARK.z);
        // At the contact the centre is one radius above ground 65, so the sphere just touches the
        // ground.
        assertEquals(65 + r, plain.centre(MoonPlan.CONTACT).y, 1e-9);
        assertEquals(plain.restCentre, plain.centre(MoonPlan.SETTLE));
        assertTrue(plain.restCentre.z > MARK.z && plain.restCentre.x == MARK.x);
    }

    @Test
    void paramsScaleWithPowerAndCrossTheWireWhole() {
        MoonParams one = plan(false).params, two = MoonParams.of(MoonConfig.Tuning.DEFAULTS, 70, Vec3.ZERO, 2f);
        // Power 2 doubles each radius; offX is 0 here because this plan was built with a zero
        // offset.
        assertEquals(2 * one.moonRadius(), two.moonRadius(), 1e-6);
        assertEquals(2 * one.craterRadius(), two.craterRadius(), 1e-6);
        assertEquals(2 * one.blastRadius(), two.blastRadius(), 1e-6);
        assertEquals(0f, two.offX());

        MoonParams sent = plan(true).params;
        assertEquals(sent, MoonParams.decode(sent.encode()));
        assertTrue(MoonParams.decode(sent.encode()).epic());

        // Missing, short, foreign or later-version data becomes a plain power-1 moonfall.
        MoonParams fallback = MoonParams.of(MoonConfig.tuning(), 64, Vec3.ZERO, 1f);
        int[] foreign = sent.encode(), later = sent.encode();
        // Bumping the first int makes the data foreign, and bumping the second makes it a later
        // version; decode rejects both whole rather than reading them in part.
        foreign[0]++;
        later[1]++;
        for (int[] bad : new int[][] {null, {1, 2}, foreign, later}) assertEquals(fallback, MoonParams.decode(bad));
    }
}
