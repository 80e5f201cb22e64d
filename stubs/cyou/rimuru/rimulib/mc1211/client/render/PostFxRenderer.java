// Stand-in for RimuLib: the post-processing pass that would draw a frame's ScreenFx; here it only keeps it.
package cyou.rimuru.rimulib.mc1211.client.render;

import java.util.List;

import org.joml.Matrix4f;

public class PostFxRenderer {

    private ScreenFx last = new ScreenFx();

    /** Runs the post passes over the frame with {@code screen}'s effects. No shader is run here. */
    public void render(List<?> passes, ScreenFx screen, Matrix4f projection, Matrix4f view, float partialTick) {
        last = screen;
    }

    /** The effects of the last frame rendered. */
    public ScreenFx last() {
        return last;
    }
}
