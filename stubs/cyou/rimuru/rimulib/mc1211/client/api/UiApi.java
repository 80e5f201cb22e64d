// Stand-in for RimuLib: the GUI's size in scaled pixels.
package cyou.rimuru.rimulib.mc1211.client.api;

import net.minecraft.client.gui.GuiGraphics;

public final class UiApi {

    private UiApi() {}

    public static int width(GuiGraphics g) {
        return g.guiWidth();
    }

    public static int height(GuiGraphics g) {
        return g.guiHeight();
    }
}
