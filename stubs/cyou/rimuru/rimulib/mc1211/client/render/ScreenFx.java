// Stand-in for RimuLib: one frame's screen effects as plain values (nothing is drawn from them here).
package cyou.rimuru.rimulib.mc1211.client.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScreenFx {

    public record Flash(int rgb, float k) {}

    public record Vignette(int rgb, float k) {}

    /** Screen position u, v in 0..1. */
    public record Impact(float strength, int mode, float u, float v) {}

    public float shake;
    public float aberration;
    public float zoomBlur;
    public float bloom;
    public float bloomRadius;
    public float desaturate;
    public final List<Flash> flashes = new ArrayList<>();
    public final List<Vignette> vignettes = new ArrayList<>();
    public final List<Impact> impacts = new ArrayList<>();

    public void addFlash(int rgb, float k) {
        flashes.add(new Flash(rgb, k));
    }

    public void addVignette(int rgb, float k) {
        vignettes.add(new Vignette(rgb, k));
    }

    public void addImpact(float strength, int mode, float u, float v) {
        impacts.add(new Impact(strength, mode, u, v));
    }

    /** The effects that are on, e.g. "shake 0.40, bloom 1.00 (radius 2.00), flash #FFFFFF 0.50". */
    @Override
    public String toString() {
        List<String> on = new ArrayList<>();
        if (shake != 0) on.add(String.format(Locale.ROOT, "shake %.2f", shake));
        if (aberration != 0) on.add(String.format(Locale.ROOT, "aberration %.2f", aberration));
        if (zoomBlur != 0) on.add(String.format(Locale.ROOT, "zoom blur %.2f", zoomBlur));
        if (bloom != 0) on.add(String.format(Locale.ROOT, "bloom %.2f (radius %.2f)", bloom, bloomRadius));
        if (desaturate != 0) on.add(String.format(Locale.ROOT, "desaturate %.2f", desaturate));
        for (Flash f : flashes) on.add(String.format(Locale.ROOT, "flash #%06X %.2f", f.rgb() & 0xFFFFFF, f.k()));
        for (Vignette v : vignettes) on.add(String.format(Locale.ROOT, "vignette #%06X %.2f", v.rgb() & 0xFFFFFF, v.k()));
        for (Impact i : impacts) {
            on.add(String.format(Locale.ROOT, "impact %.2f mode %d at %.2f,%.2f", i.strength(), i.mode(), i.u(), i.v()));
        }
        return on.isEmpty() ? "none" : String.join(", ", on);
    }
}
