/*
 * Builds the Convergence card in the client panel and handles its keys. `weapons()` lists the
 * known skills without Convergence and locked ones. `key()` ticks weapons and cycles the where,
 * shake and film settings kept in `HalleyClientConfig`. `sync()` packs the ticked weapons and
 * their tuning into a `Convergence.Picks` packet. `drawCard()` reads the same config and the
 * shared page index to lay out a paged weapon list, three setting rows and the add-on rows.
 * `key()` calls `sync(false)` after a pick or ring change, and `sync` skips sending when the
 * packet equals the last one it sent.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.mc1211.client.api.NetClientApi;
import cyou.rimuru.rimulib.mc1211.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1211.client.magic.SkillTuning;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;

import dev.ss05.halley.StellarQuartet;
import dev.ss05.halley.client.AdditionPanel;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.compat.v1_6_1.Convergence;
import dev.ss05.halley.compat.v1_6_1.LockedSkill;
import dev.ss05.halley.compat.v1_6_1.TssLink;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The Convergence card: weapons picked with the number keys, plus the where, shake and film settings. */
public final class ConvergencePlate {

    /**
     * Digit key codes: '1' is 49, so `key - KEY_1` maps keys 1 through 9 to indexes 0 to 8, and
     * '0' (48) turns the page.
     */
    private static final int KEY_1 = 49, KEY_0 = 48;
    /**
     * Weapons per page, one for each digit key 1 to 9.
     */
    private static final int PAGE = 9;
    private static final int KEY_RING = 82;  // R
    private static final int KEY_SHAKE = 88; // X
    private static final int KEY_FILM = 70;  // F
    /**
     * Pixel height of one weapon row, also used to reserve a full page's height.
     */
    private static final int ROW = 13;

    /**
     * Last Picks actually sent; it starts null, so the first sync that reaches the network always
     * sends.
     */
    private static Convergence.Picks sent;
    /**
     * Zero-based current page shared by `key` and `drawCard`; `page(int)` pulls it back into range
     * before use.
     */
    private static int page;

    private ConvergencePlate() {}

    /** Every weapon you know, in your order, without Convergence itself or the locked ones. */
    static List<Skill> weapons() {
        List<Skill> picker = new ArrayList<>();
        SkillSet set = SkillSet.of(TssLink.SKILL);
        // With no skill set the list is empty, and `pages()` still reports one page.
        if (set == null) return picker;
        for (Skill skill : set.skills) {
            if (skill == TssLink.CONVERGENCE) continue;
            if (skill instanceof LockedSkill) continue;
            picker.add(skill);
        }
        return picker;
    }

    /**
     * Ceiling division with a floor of one page: 0 or 9 weapons give 1 page, 10 give 2, 19 give 3.
     */
    private static int pages(int count) { return Math.max(1, (count + PAGE - 1) / PAGE); }

    private static int page(int count) {
        // If the list shrank below the stored page, wrap to the first page; page 2 with 10 weapons
        // (2 pages) becomes 0.
        if (page >= pages(count)) page = 0;
        return page;
    }

    /** A key typed while Convergence is selected and the plates are open. True means we spent it. */
    public static boolean key(int key) {
        // Returning false leaves the key unspent so other handlers can use it.
        if (!selected() || HalleyClientConfig.platesFolded()) return false;

        if (key == KEY_RING) {
            HalleyClientConfig.setConvergenceRing(!HalleyClientConfig.convergenceRing());
            AdditionPanel.click(true);
            // Ring is part of the packet, so it syncs; shake and film are not in Picks and only
            // change config.
            sync(false);
            return true;
        }
        if (key == KEY_SHAKE) {
            HalleyClientConfig.setConvergenceShake(HalleyClientConfig.convergenceShake().next());
            AdditionPanel.click(true);
            return true;
        }
        if (key == KEY_FILM) {
            HalleyClientConfig.setConvergenceFilm(HalleyClientConfig.convergenceFilm().next());
            AdditionPanel.click(true);
            return true;
        }

        List<Skill> picker = weapons();
        if (key == KEY_0) {
            // 0 turns the page, when there is more than one.
            if (pages(picker.size()) < 2) {
                // With one page the key is still spent, with a refusing click.
                AdditionPanel.click(false);
            } else {
                // `page()` first corrects a stale page, then the index advances and wraps: with 3
                // pages, index 1 goes to 2 and index 2 goes to 0.
                page = (page(picker.size()) + 1) % pages(picker.size());
                AdditionPanel.click(true);
            }
            return true;
        }

        int index = key - KEY_1;
        // Keys outside 1 to 9 are not ours and pass through.
        if (index < 0 || index >= PAGE) return false;
        // Offset by the page: on page index 1, key '3' gives 2 + 9 = 11, the twelfth weapon.
        index += page(picker.size()) * PAGE;
        // An empty slot on a short last page spends the key but changes nothing.
        if (index >= picker.size()) {
            AdditionPanel.click(false);
            return true;
        }
        // Works on a new list that is written back through `setConvergence`.
        List<String> chosen = new ArrayList<>(HalleyClientConfig.convergence());
        String id = picker.get(index).id();
        // `remove` returns true when the id was ticked, so this one line unticks or ticks.
        if (!chosen.remove(id)) chosen.add(id);
        HalleyClientConfig.setConvergence(chosen);
        AdditionPanel.click(true);
        sync(false);
        return true;
    }

    /** Sends the ticked weapons with their tuning, unless they have not changed since the last send. */
    public static void sync(boolean now) {
        List<Convergence.Pick> picks = new ArrayList<>();
        List<String> chosen = HalleyClientConfig.convergence();
        // Picks follow the weapon order, not the order they were ticked, and ticked ids that are
        // no longer known weapons are dropped.
        for (Skill weapon : weapons()) {
            if (!chosen.contains(weapon.id())) continue;
            Tuning tuning = SkillTuning.of(weapon);
            picks.add(new Convergence.Pick(weapon.id(), tuning.power(), tuning.damage(), tuning.speed(), tuning.width()));
        }
        // `List.copyOf` makes the stored picks unmodifiable, so the value kept in `sent` cannot
        // change after sending.
        Convergence.Picks next = new Convergence.Picks(HalleyClientConfig.convergenceRing(), List.copyOf(picks));
        // `now` forces a send even when nothing changed.
        if (!now && next.equals(sent)) return;

        var connection = Minecraft.getInstance().getConnection();
        boolean installed = connection != null && NetClientApi.canSend(Convergence.Picks.PACKET);
        // Without a connection or a channel that accepts the packet, `sent` is left alone, so a
        // later call tries again.
        if (!installed) return;
        NetClientApi.send(next);
        sent = next;
    }

    private static boolean selected() {
        // True only when the skill selected in Convergence's own set is that same skill object.
        return ClientSkills.selected(SkillSet.of(TssLink.CONVERGENCE)) == TssLink.CONVERGENCE;
    }

    static boolean isSelected() { return selected(); }

    /** Draws the whole card at {@code top}, {@code w} wide, and returns its height. */
    public static int drawCard(GuiGraphics g, Font font, int top, int w) {

        List<Skill> weapons = weapons();
        List<String> chosen = HalleyClientConfig.convergence();
        boolean ring = HalleyClientConfig.convergenceRing();
        // Dormant when Stellar Quartet is not installed here; this switches the intro to the
        // locked text in red.
        boolean dormant = !StellarQuartet.installedHere();

        Component intro = Component.translatable(dormant
                ? "gui.shooting_star_addition.convergence.locked"
                : "gui.shooting_star_addition.convergence.hint");
        Component creditLine = Component.translatable("gui.shooting_star_addition.convergence.credit");
        Component reservedLine = Component.translatable("gui.shooting_star_addition.convergence.warning");

        // Ids of the known weapons, used below to tell which add-ons are present.
        Set<String> myWeapons = new HashSet<>();
        for (Skill mine : weapons) myWeapons.add(mine.id());

        // The list starts below the title, intro, divider and group heading drawn at offsets 7 to
        // 36.
        int listTop = top + 48;
        int pages = pages(weapons.size());
        int first = page(weapons.size()) * PAGE;
        // Clip to the page: with 20 weapons on page index 2, `first` is 18 and two rows are shown.
        List<Skill> shown = weapons.subList(first, Math.min(weapons.size(), first + PAGE));
        // With several pages the list keeps a full page's height, so the gold bar below it never moves.
        int pagesTop = listTop + ROW * PAGE + 4;
        // With one page the settings follow the shown rows directly: 5 weapons put them at
        // `listTop + 65 + 6`.
        int whereTop = pages > 1 ? pagesTop + AdditionPanel.goldBarHeight() + 4 : listTop + shown.size() * ROW + 6;
        int line = 22;
        // Three setting rows of 22 pixels each, then a 6 pixel gap before the add-ons.
        int addonsTop = whereTop + 3 * line + 6;
        // Add-on heading 12, one 12 pixel row per add-on plus Stellar Quartet, 4 extra from its 16
        // pixel step, and 24 for the two closing lines; with four add-ons this adds 100.
        int h = addonsTop - top + 12 + (ADDONS.length + 1) * 12 + 4 + 24;

        // A translucent shadow offset by 2 and 3 is drawn first, so the card plate covers all but
        // its edge.
        AdditionPanel.plate(g, 2, top + 3, w + 2, top + h + 3, 0x26000000);
        AdditionPanel.plate(g, 0, top, w, top + h, 0xF4FBFAFC);
        g.fill(0, top + 2, 3, top + h - 2, 0xFFB9A4FF);

        g.drawString(font, Component.translatable("gui.shooting_star_addition.convergence")
                .withStyle(ChatFormatting.BOLD), 11, top + 7, 0xFF3B4048, false);
        g.drawString(font, intro, 11, top + 18, dormant ? 0xFFC0392B : 0xFF8A8F99, false);

        g.fill(11, top + 30, w - 10, top + 31, 0xFFE4E6EB);
        g.drawString(font, Component.translatable("gui.shooting_star_addition.group.weapons")
                .withStyle(ChatFormatting.BOLD), 11, top + 36, 0xFF8A8F99, false);
        if (pages > 1) {
            String pageCount = Component.translatable("gui.shooting_star_addition.convergence.page",
                    page + 1, pages).getString();
            g.drawString(font, pageCount, w - 10 - font.width(pageCount), top + 36, 0xFFF4B73F, false);
            // On the last page the bar offers a return to page 1; otherwise it names the next page
            // (`page + 2` counted from one) and how many weapons follow.
            boolean back = page + 1 >= pages;
            // Weapons after this page: 20 weapons on page index 0 leaves 11.
            int after = weapons.size() - (first + shown.size());
            Component title = Component.literal(back ? "◀ " : "▶ ").append(Component.translatable(
                    back ? "gui.shooting_star_addition.convergence.pages.back"
                         : "gui.shooting_star_addition.convergence.pages.more",
                    back ? 1 : page + 2).withStyle(ChatFormatting.BOLD));
            Component meta = back
                    ? Component.translatable("gui.shooting_star_addition.convergence.pages.first")
                    : Component.translatable("gui.shooting_star_addition.convergence.pages.count", after);
            // The bar's key cap reads "0", matching `KEY_0` in `key()`.
            AdditionPanel.goldBar(g, font, pagesTop, w, title, meta, "0", true);
        }

        for (int i = 0; i < shown.size(); i++) {
            Skill weapon = shown.get(i);
            boolean on = chosen.contains(weapon.id());
            int y = listTop + i * ROW;
            // Key caps restart at 1 on each page, matching the offset applied in `key()`.
            AdditionPanel.keyCap(g, font, 11, y, String.valueOf(i + 1), true);

            // Keeps the skill colour's RGB and forces full alpha.
            int accent = 0xFF000000 | (weapon.color() & 0xFFFFFF);
            AdditionPanel.plate(g, 28, y, 38, y + 10, on ? accent : 0xFF8A8F99);
            // Unticked weapons get a grey outline with a light fill instead of a solid swatch.
            if (!on) AdditionPanel.plate(g, 29, y + 1, 37, y + 9, 0xFFFBFAFC);
            g.drawString(font, weapon.title(), 43, y + 1, on ? 0xFF3B4048 : 0xFF8A8F99, false);

            if (on) {
                Tuning own = SkillTuning.of(weapon);
                // Shows the weapon's tuning after Convergence's scaling and the weapon's clamp,
                // not its own raw tuning.
                Tuning shared = Convergence.scaled(new Convergence.Pick(weapon.id(),
                        own.power(), own.damage(), own.speed(), own.width()),
                        SkillTuning.of(TssLink.CONVERGENCE)).clampFor(weapon);
                // Power 1.5, damage 12 and speed 2 give "1.5× · 12 · 2.0×"; infinite damage shows
                // ∞, and finale weapons get a "last · " prefix.
                String levels = (Convergence.finale(weapon) ? "last · " : "")
                        + String.format(Locale.ROOT, "%.1f× · %s · %.1f×", shared.power(),
                                Float.isInfinite(shared.damage()) ? "∞" : String.format(Locale.ROOT, "%.0f", shared.damage()),
                                shared.speed());
                g.drawString(font, levels, w - 12 - font.width(levels), y + 1, 0xFF8A8F99, false);
            }
        }

        g.fill(11, whereTop - 4, w - 10, whereTop - 3, 0xFFE4E6EB);
        g.drawString(font, Component.translatable("gui.shooting_star_addition.convergence.where"), 11, whereTop + 1, 0xFF3B4048, false);
        AdditionPanel.keyCap(g, font, w - 22, whereTop, "R", true);
        Component where = Component.translatable(ring
                ? "gui.shooting_star_addition.convergence.ring"
                : "gui.shooting_star_addition.convergence.point");
        g.drawString(font, where, w - 26 - font.width(where), whereTop + 1, 0xFFF4B73F, false);
        AdditionPanel.describe(g, font, whereTop, "convergence.where");

        g.drawString(font, Component.translatable("gui.shooting_star_addition.convergence.shake"),
                11, whereTop + line + 1, 0xFF3B4048, false);
        AdditionPanel.keyCap(g, font, w - 22, whereTop + line, "X", true);
        // The label key is the enum constant's name in lower case, so each shake value needs a
        // matching translation key.
        Component shake = Component.translatable("gui.shooting_star_addition.convergence.shake."
                + HalleyClientConfig.convergenceShake().name().toLowerCase(Locale.ROOT));
        g.drawString(font, shake, w - 26 - font.width(shake), whereTop + line + 1, 0xFFF4B73F, false);
        AdditionPanel.describe(g, font, whereTop + line, "convergence.shake");

        g.drawString(font, Component.translatable("gui.shooting_star_addition.convergence.film"),
                11, whereTop + 2 * line + 1, 0xFF3B4048, false);
        AdditionPanel.keyCap(g, font, w - 22, whereTop + 2 * line, "F", true);
        Component film = Component.translatable("gui.shooting_star_addition.convergence.film."
                + HalleyClientConfig.convergenceFilm().name().toLowerCase(Locale.ROOT));
        g.drawString(font, film, w - 26 - font.width(film), whereTop + 2 * line + 1, 0xFFF4B73F, false);
        AdditionPanel.describe(g, font, whereTop + 2 * line, "convergence.film");

        g.fill(11, addonsTop - 4, w - 10, addonsTop - 3, 0xFFE4E6EB);
        g.drawString(font, Component.translatable("gui.shooting_star_addition.group.addons")
                .withStyle(ChatFormatting.BOLD), 11, addonsTop, 0xFF8A8F99, false);
        int y = addonsTop + 12;

        // An add-on counts as installed when any of its skills is among the known weapons.
        for (Addon addon : ADDONS) {
            boolean present = false;
            // Any one matching id marks the add-on present; TON 618 Addition counts if either of
            // its two skills is known.
            for (String id : addon.skills()) present |= myWeapons.contains(id);
            addonRow(g, font, y, w, Component.literal(addon.name()), present,
                    "gui.shooting_star_addition.addon.fires");
            y += 12;
        }

        // Stellar Quartet is checked through `installedHere()`, not through the weapon list.
        addonRow(g, font, y, w, Component.literal("Stellar Quartet"),
                StellarQuartet.installedHere(),
                "gui.shooting_star_addition.addon.unlocks");
        y += 16;

        g.drawString(font, creditLine, 11, y, 0xFF8A8F99, false);
        g.drawString(font, reservedLine, 11, y + 11, 0xFFC0392B, false);

        return h;
    }

    private static void addonRow(GuiGraphics g, Font font,
                                 int y, int w, Component label, boolean present, String kind) {
        // Green dot when present, grey when missing.
        AdditionPanel.plate(g, 12, y + 2, 18, y + 8, 0xFF000000 | (present ? 0x3FAE62 : 0x8A8F99));
        g.drawString(font, label, 23, y + 1, present ? 0xFF3B4048 : 0xFF8A8F99, false);
        Component state = present ? Component.translatable(kind) : Component.translatable("gui.shooting_star_addition.addon.missing");
        g.drawString(font, state, w - 12 - font.width(state), y + 1, present ? 0xFF2E8A4C : 0xFFF4B73F, false);
    }

    /** An add-on listed on the card, with the skill ids that show it is installed. */
    private record Addon(String name, String... skills) {}
    /**
     * Card height grows with `ADDONS.length`, so a new entry here needs no layout change in
     * `drawCard`.
     */
    private static final Addon[] ADDONS = {
            new Addon("SS-21 Quasar", "quasar"),
            new Addon("SX-01 Solar Flare", "solar_flare"),
            new Addon("SS-22 Hyperion", "hyperion"),
            new Addon("TON 618 Addition", "quasar_jets", "last_light"),
    };
}
