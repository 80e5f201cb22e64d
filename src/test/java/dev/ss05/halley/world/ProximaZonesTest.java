/*
 * Makes two Proxima zones in one world, switching on permanent radiation before the second, then
 * stops the game. It then checks that another world has no zones. It also checks that saving this
 * world's zone data into a tag and reading it back gives the same zones in the same order.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.Example;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

/** A fading zone and a permanent one, kept in their world's saved data. */
class ProximaZonesTest {
    @Test
    void zonesStayInTheirWorldsSavedDataAndComeBackWithTheirTimes() throws ReflectiveOperationException {
        Example game = new Example("shooting_star_demo");
        game.line("/ssa strike proxima at 0 65 40 0.5");
        game.tick(850);
        ProximaRulesTest.config("permanentRadiation", true);
        game.line("/ssa strike proxima at 100 65 -100 0.5");
        game.tick(520);
        game.stop();
        // Another world in the same process has none of them.
        assertTrue(ProximaStrike.zoneLines(new MinecraftServer().overworld()).isEmpty());

        ProximaStrike.Zones saved = ProximaStrike.zones(game.level);
        ProximaStrike.Zones loaded = ProximaStrike.Zones.FACTORY.deserializer().apply(saved.save(new CompoundTag(), null), null);
        // The order follows the strikes: the first zone fades, and the second, cast with
        // permanentRadiation on, is permanent.
        assertEquals(List.of(false, true), loaded.list.stream().map(ProximaStrike.Zone::permanent).toList());
        assertEquals(saved.list, loaded.list);
    }
}
