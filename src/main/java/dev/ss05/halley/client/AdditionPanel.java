/*
 * Draws the add-on's cards in the remote's menu and handles their keys. The shared pieces (plate,
 * goldBar, keyCap, describe) draw in card-local coordinates, with x measured from the card's left
 * edge. draw() lays out the choices card, reading ServerSettings for what the server allows and
 * HalleyClientConfig for each current value. key() flips the matching client setting, plays the
 * click and, except for Music, sends every choice in one ChoicePayload. Nothing is stored here, so
 * every draw reads the settings anew.
 */
package dev.ss05.halley.client;

import dev.ss05.halley.StellarQuartet;
import dev.ss05.halley.net.ChoicePayload;
import dev.ss05.halley.net.ServerSettings;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The add-on's cards in the Stellar Remote's menu (H): the drawing pieces every card shares, and the choices card
 * shown on our strikes' cards: No Cooldown (N, where the server allows it), Evac lift (L), Epic (G, on Luna's card
 * only) and Music (M). Choices are kept in {@link HalleyClientConfig} and sent to the server.
 */
public final class AdditionPanel {

    /**
     * GLFW key codes for the letters N, L, G and M.
     */
    private static final int KEY_N = 78, KEY_L = 76, KEY_G = 71, KEY_M = 77;
    /**
     * Colours are ARGB with full alpha.
     */
    private static final int TEXT = 0xFF3B4048, GREY = 0xFF8A8F99, GOLD = 0xFFF4B73F, GREEN = 0xFF2E8A4C,
            RED = 0xFFC0392B, RULE = 0xFFE4E6EB;
    /** A setting row: its name, then its description below. */
    private static final int LINE = 22;

    private AdditionPanel() {}

    /** The menu's click; {@code false} is the failure click, lower. */
    public static void click(boolean ok) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, ok ? 1F : 0.5F));
    }

    /** A filled rectangle with its corner pixels left out. */
    public static void plate(GuiGraphics g, int x0, int y0, int x1, int y1, int argb) {
        // Three fills: the top and bottom rows stop one pixel short at each end, while the middle
        // spans the full width, so the four corner pixels stay empty.
        g.fill(x0 + 1, y0, x1 - 1, y0 + 1, argb);
        g.fill(x0, y0 + 1, x1, y1 - 1, argb);
        g.fill(x0 + 1, y1 - 1, x1 - 1, y1, argb);
    }

    public static int goldBarHeight() {
        return 24;
    }

    /** A gold action bar across the card: a title, a meta line under it, and its key at the right. */
    public static void goldBar(GuiGraphics g, Font font, int top, int w, Component title, Component meta, String key,
                               boolean lit) {
        plate(g, 6, top, w - 6, top + goldBarHeight(), lit ? GOLD : GREY);
        g.drawString(font, title, 11, top + 3, TEXT, false);
        g.drawString(font, meta, 11, top + 13, 0xFF6B5320, false);
        // Centres the 10-high key cap in the 24-high bar: (24 - 10) / 2 = 7 pixels down.
        keyCap(g, font, w - 22, top + (goldBarHeight() - 10) / 2, key, lit);
    }

    /** A key cap 12 wide and 10 high, its label centred. */
    public static void keyCap(GuiGraphics g, Font font, int x, int y, String label, boolean lit) {
        plate(g, x, y, x + 12, y + 10, lit ? TEXT : GREY);
        // The label is centred in 13 pixels, so a label 5 wide starts at x + 4.
        g.drawString(font, label, x + (13 - font.width(label)) / 2, y + 1, 0xFFFFFFFF, false);
    }

    /** The grey description under the setting row at {@code rowTop}, from {@code gui.shooting_star_addition.<suffix>.desc}. */
    public static void describe(GuiGraphics g, Font font, int rowTop, String keySuffix) {
        g.drawString(font, Component.translatable("gui.shooting_star_addition." + keySuffix + ".desc"), 11, rowTop + 11,
                GREY, false);
    }

    /** Draws the choices card at {@code top}, {@code w} wide, and returns its height. */
    public static int draw(GuiGraphics g, Font font, int top, int w, boolean luna) {
        // The header takes 36 pixels, each choice row takes 22 (four rows on Luna's card because
        // of Epic, three otherwise), and 4 more pixels pad the bottom. Luna's card is therefore 36
        // + 88 + 4 = 128 high.
        int h = 36 + (luna ? 4 : 3) * LINE + 4;
        // A translucent black plate shifted by (2, 3) is drawn first as the shadow, and the
        // near-white card goes over it.
        plate(g, 2, top + 3, w + 2, top + h + 3, 0x26000000);
        plate(g, 0, top, w, top + h, 0xF4FBFAFC);
        // A gold stripe down the left edge, inset 2 pixels at the top and bottom.
        g.fill(0, top + 2, 3, top + h - 2, GOLD);
        g.drawString(font, Component.translatable("gui.shooting_star_addition.choices").withStyle(ChatFormatting.BOLD),
                11, top + 7, TEXT, false);
        g.drawString(font, Component.translatable("gui.shooting_star_addition.choices.hint"), 11, top + 18, GREY, false);
        g.fill(11, top + 30, w - 10, top + 31, RULE);

        int y = top + 36;
        boolean allowed = ServerSettings.noCooldown();
        // Where the server forbids No Cooldown, the row shows forbidden in red instead of the
        // player's own choice. When the server allows it in creative mode only, the creative
        // description is used instead.
        row(g, font, y, w, "no_cooldown", "N", allowed ? state(HalleyClientConfig.noCooldown()) : "forbidden",
                allowed && !ServerSettings.survival() ? "choice.no_cooldown.creative" : "choice.no_cooldown");
        row(g, font, y += LINE, w, "evac_lift", "L", state(HalleyClientConfig.evacLift()), "choice.evac_lift");
        // y advances only when the Epic row is drawn, so on other cards Music sits directly under
        // Evac lift.
        if (luna) row(g, font, y += LINE, w, "epic", "G", state(HalleyClientConfig.epic()), "choice.epic");
        row(g, font, y + LINE, w, "music", "M", state(HalleyClientConfig.lunaMusic()), "choice.music");
        return h;
    }

    private static String state(boolean on) {
        return on ? "on" : "off";
    }

    private static void row(GuiGraphics g, Font font, int y, int w, String choice, String key, String state,
                            String describe) {
        g.drawString(font, Component.translatable("gui.shooting_star_addition.choice." + choice), 11, y + 1, TEXT, false);
        keyCap(g, font, w - 22, y, key, true);
        Component value = Component.translatable("gui.shooting_star_addition.choice." + state);
        // The value is right-aligned just left of the key cap, drawn green for on, grey for off
        // and red for anything else, such as forbidden.
        g.drawString(font, value, w - 26 - font.width(value), y + 1,
                state.equals("on") ? GREEN : state.equals("off") ? GREY : RED, false);
        describe(g, font, y, describe);
    }

    /** A key typed on the choices card. True means it was spent. */
    public static boolean key(int key, boolean luna) {
        if (key == KEY_N) {
            // The server's policy decides whether No Cooldown can be switched at all.
            boolean allowed = ServerSettings.noCooldown();
            if (allowed) HalleyClientConfig.setNoCooldown(!HalleyClientConfig.noCooldown());
            click(allowed);
        } else if (key == KEY_L) {
            HalleyClientConfig.setEvacLift(!HalleyClientConfig.evacLift());
            click(true);
        } else if (key == KEY_G && luna) {
            HalleyClientConfig.setEpic(!HalleyClientConfig.epic());
            click(true);
        } else if (key == KEY_M) {
            // Music is this client's own; switching it off stops what is playing.
            HalleyClientConfig.setLunaMusic(!HalleyClientConfig.lunaMusic());
            click(true);
            // Music returns before sending, because the payload carries no music flag.
            return true;
        } else {
            return false;
        }
        // This also runs when No Cooldown was refused and nothing changed.
        sendChoices();
        return true;
    }

    /** Sends the choices to the server, when it has our channel. */
    public static void sendChoices() {
        var connection = Minecraft.getInstance().getConnection();
        // With no connection, or a server without the channel, nothing is sent; the choices stay
        // stored on the client.
        if (connection == null || !connection.hasChannel(ChoicePayload.TYPE)) return;
        PacketDistributor.sendToServer(new ChoicePayload(HalleyClientConfig.noCooldown(), HalleyClientConfig.evacLift(),
                HalleyClientConfig.epic(), StellarQuartet.installedHere()));
    }
}
