// Stand-in for RimuLib: plays one cutscene at a time on the client and tells effects how far in it is.
package cyou.rimuru.rimulib.mc1211.client.cinematic;

public final class CutsceneDirector {

    /** Ticks a cutscene takes to fade in and out, unless it cuts hard. */
    private static final float FADE = 10;

    private static Cutscene playing;

    private CutsceneDirector() {}

    /** Plays {@code cutscene} unless one of higher priority is playing. */
    public static void play(Cutscene cutscene) {
        if (playing != null && !playing.finished() && playing.priority() > cutscene.priority()) return;
        playing = cutscene;
        cutscene.start();
    }

    /** Stand-in only: the cutscene playing now, or null. */
    public static Cutscene playing() {
        return playing;
    }

    /** How much the film of {@code subject} holds the screen: 0 when none plays, up to 1. */
    public static float weight(Subject subject) {
        Cutscene c = playing;
        if (c == null || c.subject != subject || c.finished()) return 0;
        if (c.isHardCut()) return 1;
        float t = c.time(0);
        return Math.max(0, Math.min(1, Math.min(t, c.end() - t) / FADE));
    }

    /** Film time of {@code subject}'s cutscene, or NaN when none plays. */
    public static float time(Subject subject, float partialTick) {
        Cutscene c = playing;
        return c == null || c.subject != subject || c.finished() ? Float.NaN : c.time(partialTick);
    }

    /** Whether films play on their own; the menu setting is on here. */
    public static boolean automatic() {
        return true;
    }

    /** One client tick: the playing cutscene advances (unless it runs on an outside clock) and ends once done. */
    public static void tick() {
        Cutscene c = playing;
        if (c == null) return;
        if (c.clock == null) c.advance();
        if (c.finished()) playing = null;
    }
}
