package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class StrikeParamsTest {
    @Test
    void paramsSurviveTheirWireFormAndAnythingElseDecodesAsAPlainPowerOneCast() {
        HalleyParams halley = new HalleyParams(12.5F, 3F, 80F, 9F, 2F, 71);
        MoonParams moon = new MoonParams(20F, 10F, true, 60F, 70, 3.5F, -2F, 150, true);
        assertEquals(halley, HalleyParams.decode(halley.encode()));
        assertEquals(moon, MoonParams.decode(moon.encode()));

        int[] later = moon.encode();
        later[1]++;
        for (int[] bad : new int[][] {null, moon.encode(), Arrays.copyOf(halley.encode(), 7)}) {
            HalleyParams h = HalleyParams.decode(bad);
            assertEquals(64, h.groundY());
            assertEquals(1F, h.scale());
        }
        for (int[] bad : new int[][] {null, halley.encode(), later}) {
            MoonParams m = MoonParams.decode(bad);
            assertEquals(64, m.groundY());
            assertEquals(100, m.power100());
            assertEquals(0F, m.offX());
            assertFalse(m.epic());
        }
    }
}
