/*
 * Test helper that draws the film HUD at partial tick 0.5 onto a fresh GuiGraphics and returns the
 * text drawn, and reads the particle count out of a screen printout.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import example.Example;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;

/** What the last frame showed once the film HUD is drawn over it, as FxManagerMixin does at the HUD's return. */
final class FilmHud {
    private FilmHud() { }

    static List<String> over(Example g) {
        StarClientBridge.renderFilmHud(new GuiGraphics(g.mc, g.mc.renderBuffers().bufferSource()), 0.5F);
        return GuiGraphics.drawnText();
    }

    /** The particles a {@code screen} printout counts. */
    static int particles(String screen) {
        // The dotall pattern swallows the whole printout around the digits after "particles: ",
        // leaving only them; with no such label the string is left as it was and parseInt throws.
        return Integer.parseInt(screen.replaceAll("(?s).*particles: (\\d+).*", "$1"));
    }
}
