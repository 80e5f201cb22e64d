/*
 * Drives the remote's menu by lines and key presses and checks the cards it renders, the client
 * config it changes and the picks packets it sends. start() wraps the packet's server receiver so
 * every Picks reaching the server is first copied into SENT and then handled as before; ids()
 * reads the newest one. The tests share one game and one config, so most record a value first and
 * compare against it, or press keys again at the end to undo their changes.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.rimulib.mc1211.net.RimuPacket;
import dev.ss05.halley.EpicMode;
import dev.ss05.halley.Evac;
import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.StellarQuartet;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.compat.v1_6_1.Convergence;
import example.Example;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The remote's menu: the Convergence plate, a locked skill's card and the choices card. */
class MenuCardsTest {
    static Example game;
    static final List<Convergence.Picks> SENT = new ArrayList<>();

    @BeforeAll
    static void start() {
        game = new Example("shooting_star_demo", "star_quartet", "ton618");
        game.player.setGameMode(GameType.CREATIVE);
        // Keeps the previous receiver so the wrapper still forwards to it; dropping it would stop
        // picks from reaching the server side.
        BiConsumer<Convergence.Picks, RimuPacket.Ctx> server = Convergence.Picks.PACKET.serverReceiver;
        Convergence.Picks.PACKET.serverReceiver = (picks, ctx) -> {
            SENT.add(picks);
            server.accept(picks, ctx);
        };
    }

    static String show(String... lines) {
        for (String line : lines) game.line(line);
        return game.screen();
    }

    static List<String> ids() {
        // Throws if nothing has been sent yet; every caller comes after a send.
        return SENT.get(SENT.size() - 1).picks().stream().map(Convergence.Pick::id).toList();
    }

    @Test
    void convergencePlateTicksWeaponsAndSendsThemWithTheRing() {
        // Records ring and shake first, so the asserts hold whichever values earlier tests left.
        boolean ring = HalleyClientConfig.convergenceRing();
        var shake = HalleyClientConfig.convergenceShake();
        String card = show("menu stellar_convergence", "key 7", "key 9");
        assertTrue(ids().containsAll(List.of("halley", "proxima")), ids().toString());
        assertEquals(ring, SENT.get(SENT.size() - 1).ring());
        assertTrue(card.contains("text: SA-00 · Stellar Convergence\n"), card);
        assertTrue(card.contains("text: 1.0× · 1 · 1.0×"), card);
        int sends = SENT.size();
        card = show("key R", "key X", "key F", "key 0");
        // Exactly one more send: of these keys only R changes what goes to the server.
        assertEquals(sends + 1, SENT.size(), "R sends the ring; X, F and 0 send nothing");
        assertEquals(!ring, SENT.get(sends).ring());
        // X moves the shake setting on by one step.
        assertEquals(shake.next(), HalleyClientConfig.convergenceShake());
        assertTrue(card.contains(ring ? "text: Point" : "text: Ring"), card);
        List<String> ticked = HalleyClientConfig.convergence();
        assertEquals(List.of("halley", "proxima"), ticked.subList(ticked.size() - 2, ticked.size()));
        // Unticks both weapons, so other tests start without them.
        show("key 7", "key 9", "menu");
        assertFalse(ids().contains("halley") || ids().contains("proxima"));
    }

    @Test
    void aLockedSkillsCardListsItsNeedsAndWhichAreInstalled() {
        String card = show("menu ton618_last_light", "menu");
        assertTrue(card.contains("text: NEEDS\n  text: TON 618 Addition\n  text: not installed\n"
                + "  text: TON 618\n  text: fires\n"), card);
    }

    @Test
    void choicesToggleStayInTheClientConfigAndReachTheServer() {
        boolean evac = HalleyClientConfig.evacLift(), music = HalleyClientConfig.lunaMusic();
        boolean epic = HalleyClientConfig.epic(), off = HalleyClientConfig.noCooldown();
        String card = show("menu halley", "key L", "key M", "key N", "key G");
        assertEquals(!evac, Evac.on(game.player));
        assertEquals(!evac, HalleyClientConfig.evacLift());
        assertEquals(!music, HalleyClientConfig.lunaMusic());
        assertEquals(!off, NoCooldown.appliesTo(game.player));
        // G on Halley's card leaves epic as it was.
        assertEquals(epic, EpicMode.on(game.player), "G is Luna's card's only");
        assertFalse(card.contains("text: Epic"), card);
        card = show("menu luna", "key G", "menu");
        assertEquals(!epic, EpicMode.on(game.player));
        assertTrue(card.contains("text: Epic\n  text: G\n  text: " + (epic ? "Off" : "On")), card);
        // Pressing N a second time puts the no-cooldown choice back.
        show("menu halley", "key N", "menu");
        assertEquals(off, HalleyClientConfig.noCooldown());
    }

    @Test
    void loginSendsChoicesAndPicksEvenUnchanged() {
        // Puts the server's evac choice out of step with the config and forgets the unlock, so
        // only the login send can bring both back.
        Evac.choose(game.player, !HalleyClientConfig.evacLift());
        StellarQuartet.forget(game.player);
        int sends = SENT.size();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(game.mc.player));
        assertEquals(HalleyClientConfig.evacLift(), Evac.on(game.player));
        assertTrue(StellarQuartet.unlocked(game.player));
        assertEquals(sends + 1, SENT.size());
        // A second sync right after the login sends nothing, since nothing changed.
        ConvergencePlate.sync(false);
        assertEquals(sends + 1, SENT.size(), "nothing changed since");
    }

    @Test
    void picksMadeWhileTheServerCantTakeThemGoOutOnTheNextSync() {
        List<String> before = HalleyClientConfig.convergence();
        int sends = SENT.size();
        // With toServer off the pick is kept back; the next sync sends it.
        Convergence.Picks.PACKET.toServer = false;
        show("menu stellar_convergence", "key 1", "menu");
        Convergence.Picks.PACKET.toServer = true;
        assertEquals(sends, SENT.size());
        ConvergencePlate.sync(false);
        assertEquals(sends + 1, SENT.size());
        // The held-back pick toggled the_shooting_star relative to before.
        assertNotEquals(before.contains("the_shooting_star"), ids().contains("the_shooting_star"));
        // Presses 1 again to undo the toggle.
        show("menu stellar_convergence", "key 1", "menu");
    }
}
