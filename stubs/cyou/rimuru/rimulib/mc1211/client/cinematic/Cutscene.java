// Stand-in for RimuLib: a film of shots around a subject, with its own tick count or an outside clock.
package cyou.rimuru.rimulib.mc1211.client.cinematic;

import java.util.List;

public class Cutscene {

    /** An outside time source, in cutscene ticks. */
    @FunctionalInterface
    public interface Clock {
        float time(float partialTick);
    }

    public final Subject subject;
    /** Nullable. */
    public String title;
    /** RGB. */
    public int color;
    /** Ticks before the first shot's time 0. */
    public final int delay;
    public final List<Shot> shots;
    /** When set, the cutscene's time comes from it; otherwise from its own ticks, counted by {@link #advance}. */
    public Clock clock;

    private int ticks;
    private boolean started;
    private boolean hardCut;
    private int priority;

    public Cutscene(Subject subject, String tier, String title, int color, int delay, List<Shot> shots) {
        this.subject = subject;
        this.title = title;
        this.color = color;
        this.delay = delay;
        this.shots = List.copyOf(shots);
    }

    /** No blend in from the player's view. */
    public Cutscene hardCut() {
        this.hardCut = true;
        return this;
    }

    /** No letterbox (none is drawn here). */
    public Cutscene fullFrame() {
        return this;
    }

    /** A higher priority is not replaced by a lower one. */
    public Cutscene priority(int priority) {
        this.priority = priority;
        return this;
    }

    int priority() {
        return priority;
    }

    boolean isHardCut() {
        return hardCut;
    }

    /** One tick of the cutscene's own time. */
    public void advance() {
        started = true;
        ticks++;
    }

    void start() {
        started = true;
    }

    public boolean started() {
        return started;
    }

    /** The last shot's end in cutscene time. */
    int end() {
        int end = 0;
        for (Shot shot : shots) end = Math.max(end, shot.to);
        return end;
    }

    public boolean finished() {
        return started && time(0) >= end();
    }

    /** Cutscene time at this partial tick. */
    public float time(float partialTick) {
        return clock != null ? clock.time(partialTick) : ticks + partialTick - delay;
    }

    /** The camera of the shot running now; before the first shot its start, after the last its end. */
    public CameraPose pose(float partialTick) {
        if (shots.isEmpty()) return null;
        float t = time(partialTick);
        Shot at = null;
        for (Shot shot : shots) {
            if (t >= shot.from && t < shot.to) at = shot;
        }
        if (at == null) {
            for (Shot shot : shots) {
                if (shot.to <= t && (at == null || shot.to >= at.to)) at = shot;
            }
        }
        if (at == null) {
            for (Shot shot : shots) {
                if (at == null || shot.from < at.from) at = shot;
            }
        }
        return at.pose(subject, partialTick, t);
    }
}
