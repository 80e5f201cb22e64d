/*
 * Draws one locked-skill card and returns its height so that the caller can place whatever follows
 * it. The height is worked out first from the number of needs. Then a shadow plate, the main plate
 * and a coloured stripe are painted. The header comes next, then one row for each need, two
 * translated copy lines keyed by the skill id, and a footer note.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import dev.ss05.halley.client.AdditionPanel;
import dev.ss05.halley.compat.v1_6_1.LockedSkill;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The card for a locked skill: title and tier, the addons it needs and whether each is installed, then two lines of
 * copy about the skill and a closing note.
 */

final class LockedCard {

    private LockedCard() {
    }

    /** Draws the card at {@code top} and returns its height, or 0 when there is no skill. */
    static int draw(GuiGraphics g, Font font, int top, int w, LockedSkill skill) {
        // A null skill draws nothing and takes no space.
        if (skill == null) {
            return 0;
        }
        int lh = 12;
        int y = top + 36;
        int needsTop = y;
        // The needs block is a header row plus one 12-pixel row per need, followed by a 6-pixel
        // gap before the copy.
        y += lh + skill.needs().size() * lh + 6;
        int copyTop = y;
        // With two needs, copyTop is top + 36 + 12 + 24 + 6 = top + 78, so h is 78 + 22 + 6 + 14 =
        // 120.
        int h = (copyTop - top) + 22 + 6 + 14;
        // The shadow is the same size as the card, offset 2 right and 3 down, and translucent; it
        // is painted first so the card covers it.
        AdditionPanel.plate(g, 2, top + 3, w + 2, top + h + 3, 0x26000000);
        AdditionPanel.plate(g, 0, top, w, top + h, 0xF4FBFAFC);
        // The skill colour is forced opaque for the 3-pixel stripe on the left edge.
        g.fill(0, top + 2, 3, top + h - 2, 0xFF000000 | skill.color());

        g.drawString(font, Component.literal(skill.title()).withStyle(ChatFormatting.BOLD),
                11, top + 7, 0xFF3B4048, false);
        Component tier = Component.translatable("gui.shooting_star_addition.locked.tier");
        g.drawString(font, tier, 11, top + 18, 0xFFC0392B, false);
        g.fill(11, top + 30, w - 10, top + 31, 0xFFE4E6EB);

        g.drawString(font, Component.translatable("gui.shooting_star_addition.group.install").withStyle(ChatFormatting.BOLD),
                11, needsTop, 0xFF8A8F99, false);
        int ry = needsTop + lh;
        for (LockedSkill.Need need : skill.needs()) {
            boolean on = need.installed();
            // An installed need gets a green dot and dark text, a missing one grey; the status
            // word on the right is green or amber.
            AdditionPanel.plate(g, 12, ry + 2, 18, ry + 8, 0xFF000000 | (on ? 0x3FAE62 : 0x8A8F99));
            g.drawString(font, need.name(), 23, ry + 1, 0xFF000000 | (on ? 0x3B4048 : 0x8A8F99), false);
            Component why = Component.translatable(on
                    ? "gui.shooting_star_addition.addon.fires"
                    : "gui.shooting_star_addition.addon.missing");
            // The status is right-aligned by subtracting its measured width from w - 12.
            g.drawString(font, why, w - 12 - font.width(why), ry + 1,
                    0xFF000000 | (on ? 0x2E8A4C : 0xF4B73F), false);
            ry += lh;
        }

        g.fill(11, copyTop - 4, w - 10, copyTop - 3, 0xFFE4E6EB);
        String id = skill.id();
        // Both copy lines use keys built from the skill id, with the second line adding the suffix
        // .2.
        g.drawString(font, Component.translatable("gui.shooting_star_addition.locked." + id),
                11, copyTop, 0xFF3B4048, false);
        g.drawString(font, Component.translatable("gui.shooting_star_addition.locked." + id + ".2"),
                11, copyTop + 11, 0xFF3B4048, false);

        g.drawString(font, Component.translatable("gui.shooting_star_addition.locked.where"),
                11, top + h - 13, 0xFF8A8F99, false);

        return h;
    }
}
