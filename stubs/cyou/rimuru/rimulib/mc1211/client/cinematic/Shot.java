// Stand-in for RimuLib: one shot of a cutscene: its span in cutscene ticks and the lens that places the camera.
package cyou.rimuru.rimulib.mc1211.client.cinematic;

public final class Shot {

    /** The camera for a subject at a partial tick, {@code k} running 0 to 1 across the shot. */
    @FunctionalInterface
    public interface Lens {
        CameraPose at(Subject subject, float partialTick, float k);
    }

    public final int from;
    public final int to;
    /** Ticks over which a sweep eases in and out; 0 for a cut. */
    public final int ease;
    public final Lens lens;

    private Shot(int from, int to, int ease, Lens lens) {
        this.from = from;
        this.to = to;
        this.ease = ease;
        this.lens = lens;
    }

    /** A shot whose {@code k} runs evenly from {@code from} to {@code to}. */
    public static Shot cut(int from, int to, Lens lens) {
        return new Shot(from, to, 0, lens);
    }

    /** A moving shot that speeds up over its first {@code ease} ticks and slows over its last. */
    public static Shot sweep(int from, int to, int ease, Lens lens) {
        return new Shot(from, to, Math.max(0, ease), lens);
    }

    /** {@code k} at cutscene time {@code t}. */
    public float k(float t) {
        float d = Math.max(1, to - from);
        float u = Math.max(0, Math.min(d, t - from));
        float e = Math.min(ease, d / 2);
        if (e <= 0) return u / d;
        float v = 1 / (d - e); // top speed, so that the whole shot covers 1
        if (u < e) return v * u * u / (2 * e);
        if (u <= d - e) return v * (u - e / 2);
        return 1 - v * (d - u) * (d - u) / (2 * e);
    }

    public CameraPose pose(Subject subject, float partialTick, float t) {
        return lens.at(subject, partialTick, k(t));
    }
}
