// Stand-in for RimuLib: the remote's skill menu: a screen listing a set's skills with one selected.
package cyou.rimuru.rimulib.mc1211.client.magic;

import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The list sits at the right edge; the left is left free for cards other mods draw over the menu. Up and
 * down move the selection, Enter picks it.
 */
public class WhiteSpace extends Screen {

    private static final int KEY_ENTER = 257, KEY_DOWN = 264, KEY_UP = 265;
    private static final int LIST_WIDTH = 170, ROW = 12;

    private final SkillSet set;

    protected WhiteSpace(SkillSet set) {
        super(Component.literal("Skills"));
        this.set = set;
    }

    /** Opens the menu on {@code set} with {@code skill} (if not null) selected. */
    public static void open(SkillSet set, Skill skill) {
        if (skill != null) ClientSkills.select(set, skill);
        Minecraft.getInstance().setScreen(new WhiteSpace(set));
    }

    /** Closes the menu if it is open. */
    public static void leave() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof WhiteSpace) mc.setScreen(null);
    }

    /** The player picks {@code skill} (with {@code memberId}, the variant picked where a skill has several). */
    public static void commit(Skill skill, String memberId) {
        SkillSet of = SkillSet.of(skill);
        if (of != null) ClientSkills.select(of, skill);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int x = g.guiWidth() - LIST_WIDTH;
        int y = 8;
        Skill selected = ClientSkills.selected(set);
        g.drawString(font, title, x, y, 0xFFFFFFFF, false);
        for (Skill skill : set.skills) {
            y += ROW;
            String line = (skill == selected ? "> " : "  ") + skill.title();
            g.drawString(font, line, x, y, 0xFF000000 | skill.color(), false);
        }
        if (selected != null && selected.selectWarning() != null) {
            g.drawString(font, selected.selectWarning(), 8, g.guiHeight() - 16, 0xFFFF5555, false);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        Skill selected = ClientSkills.selected(set);
        if (selected != null && (keyCode == KEY_UP || keyCode == KEY_DOWN)) {
            int n = set.skills.size();
            int i = (set.skills.indexOf(selected) + (keyCode == KEY_UP ? n - 1 : 1)) % n;
            ClientSkills.select(set, set.skills.get(i));
            return true;
        }
        if (selected != null && keyCode == KEY_ENTER) {
            commit(selected, null);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
