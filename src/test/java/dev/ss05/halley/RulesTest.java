/*
 * Exercises the No Cooldown rule, its effect on recasting from the remote, and Limits.hold, all
 * against the config loaded by one shared game. set() writes config values directly and is reused
 * by ChoicesTest. Those values persist in the static config across tests, so each test sets
 * everything it depends on instead of assuming the defaults.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.compat.v1_6_1.Limits;
import dev.ss05.halley.compat.v1_6_1.TssLink;
import example.Console;
import example.Example;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The no-cooldown policy, No Cooldown on the remote, and the limits, over the loaded config. */
class RulesTest {
    static Example game;

    @BeforeAll
    static void start() {
        game = new Example("shooting_star_demo");
    }

    /** Sets a value of the loaded config, as an edited config file would. */
    @SuppressWarnings("unchecked")
    static void set(String field, Object value) throws ReflectiveOperationException {
        // The field is looked up by name, so a renamed config field fails here with
        // NoSuchFieldException; it must be a static ModConfigSpec.ConfigValue, read with a null
        // receiver.
        Field f = HalleyConfig.class.getDeclaredField(field);
        f.setAccessible(true);
        ((ModConfigSpec.ConfigValue<Object>) f.get(null)).set(value);
    }

    /**
     * Applies the choice, the policy, the survival setting and the game mode in that order, then
     * reports NoCooldown.appliesTo for the resulting state.
     */
    private static boolean applies(boolean chosen, boolean allowed, boolean survival, GameType mode) throws Exception {
        ServerPlayer p = game.player;
        NoCooldown.choose(p, chosen);
        set("noCooldownAllowed", allowed);
        set("survival", survival);
        p.setGameMode(mode);
        return NoCooldown.appliesTo(p);
    }

    @Test
    void noCooldownFollowsTheConfigTheChoiceAndCreativeMode() throws Exception {
        // Truth table: survival mode needs the survival setting, adventure counts as survival, and
        // a forbidding policy or an unmade choice blocks it in any mode.
        assertTrue(applies(true, true, false, GameType.CREATIVE));
        assertEquals(false, applies(true, true, false, GameType.SURVIVAL));
        assertTrue(applies(true, true, true, GameType.ADVENTURE));
        assertEquals(false, applies(true, false, true, GameType.CREATIVE));
        assertEquals(false, applies(false, true, true, GameType.CREATIVE));
        // forced overrides every other input; the finally resets it so later tests see the normal
        // rule.
        NoCooldown.forced(true);
        try {
            assertTrue(applies(false, false, false, GameType.SURVIVAL), "a command cast always skips the cooldown");
        } finally {
            NoCooldown.forced(false);
        }
    }

    /** Presses the remote's key, lets the spell land, presses again; what the second press printed. */
    private static String pressTwice() throws Exception {
        // The mixins aren't applied here: CastingMixin's handler runs at the head of each press, as the runtime would.
        Method head = Class.forName("dev.ss05.halley.compat.v1_6_1.mixin.CastingMixin")
                .getDeclaredMethod("ss05halley$noCooldown", ServerPlayer.class, CallbackInfo.class);
        // The handler is static, so it is invoked with a null receiver; it runs before each cast,
        // matching the order the runtime uses.
        head.setAccessible(true);
        head.invoke(null, game.player, new CallbackInfo("liiillli1l", false));
        game.line("cast tesseract 1 1 5");
        // 41 ticks lets the first cast land while a survival player's remote cooldown is still
        // running.
        game.line("tick 41");
        head.invoke(null, game.player, new CallbackInfo("liiillli1l", false));
        return Console.of(() -> game.line("cast tesseract 1 1 5"));
    }

    @Test
    void noCooldownLetsTheRemoteCastAgainAtOnceOnlyForThoseWhoChoseIt() throws Exception {
        // The remote's cooldown on a creative player is shorter than any flight, so a survival player it is.
        applies(false, true, true, GameType.SURVIVAL);
        // The player is set up with No Cooldown allowed and the survival setting on, in survival
        // mode, but not chosen; the return value is ignored.
        String refused = pressTwice();
        assertTrue(refused.contains("Tesseract is recharging"), refused);
        // Same state but chosen, so the second press casts instead of reporting the recharge.
        applies(true, true, true, GameType.SURVIVAL);
        String cast = pressTwice();
        assertTrue(cast.contains("Dev cast Tesseract"), cast);
    }

    @Test
    void limitsCapPowerByTheSkillsInitialPowerAndDamageAndSpeedByTheConfig() throws Exception {
        // Halley's power runs from 0.1, initial 1. By default only the speed is capped, at 10.
        set("power", 0.0);
        set("damage", 0.0);
        set("speed", 10.0);
        // A cap of 0 for power or damage means no cap, so 50 and 1e6 pass through while speed 99
        // is held to 10.
        assertArrayEquals(new float[] {50, 1e6f, 10}, Limits.hold(TssLink.SKILL, 50, 1e6f, 99));
        set("power", 3.0);
        set("damage", 40.0);
        set("speed", 2.0);
        // Every value above its cap is cut to the cap; the next line shows values already under
        // the caps come back unchanged.
        assertArrayEquals(new float[] {3, 40, 2}, Limits.hold(TssLink.SKILL, 50, 1e6f, 99));
        assertArrayEquals(new float[] {2, 30, 1}, Limits.hold(TssLink.SKILL, 2, 30, 1));
        // With no skill there is nothing to take a power cap from, so 50 stays.
        assertEquals(50, Limits.hold(null, 50, 1, 1)[0], "no skill, no power cap");
        set("power", 0.05);
        // A power cap of 0.05 is below Halley's least power of 0.1, so the least power wins.
        assertEquals(0.1f, Limits.hold(TssLink.SKILL, 50, 1, 1)[0], "never below the skill's least power");
    }
}
