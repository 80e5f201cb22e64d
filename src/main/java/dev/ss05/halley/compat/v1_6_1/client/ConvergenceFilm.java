package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.mc1211.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Shot;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Subject;
import cyou.rimuru.rimulib.mc1211.skill.Skill;

import dev.ss05.halley.client.FilmPanels;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.film.FilmLand;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.render.FilmEye;
import dev.ss05.halley.compat.v1_6_1.Convergence;
import dev.ss05.halley.compat.v1_6_1.ConvergenceFx;
import dev.ss05.halley.compat.v1_6_1.TssLink;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Stellar Convergence's cutscene for the caster: an intro and a sweep over the target, then
 * either one tableau per weapon on a panel wall or a live split screen of the ticked skills,
 * then a wide pull-back as the beams land. One {@code Cutscene} drives it.
 */
final class ConvergenceFilm {

    /** Length of the wide pull-back shot that ends the film. */
    private static final int AFTER = 70;

    /** How long the split screen runs past impact, before the wide pull-back that ends it. */
    private static final int SPLIT_AFTER = 40;

    private static Cutscene current;
    /**
     * Ticks from the film's start to impact.
     */
    private static int hit;
    /**
     * Ticks of the montage, which ends at hit.
     */
    private static int montage;
    private static int[] colors = new int[0];
    private static boolean shattered;

    /** Split screen mode: the skills' own views side by side instead of one tableau per weapon. */
    private static boolean split;

    /** The panel whose view is rendered this frame. */
    private static int visiting;

    /** Frames spent on the current visit. */
    private static int framesHere;

    /** The ticked skill behind each colour, or null. */
    private static List<Skill> weaponSkills = List.of();

    private static Vec3[] splitPoints = new Vec3[0];
    private static Vec3 splitForward = new Vec3(0.0, 0.0, 1.0);

    /** The last panel other than the live one that was visited. */
    private static int nextOther;

    /** Whether this frame's capture has already run. */
    private static boolean capturedThisFrame;

    /** Timing of the split screen, logged once it is over. */
    private static long statsFrom;
    private static long statsLast;
    private static long statsWorst;
    private static int statsFrames;

    private ConvergenceFilm(){}

    /**
     * The film is matched by identity.
     */
    static boolean is(Cutscene film){return film != null && film == current;}

    static void start(ConvergenceFx fx) {
        // Any earlier film and its hooks are cleared first, even if no new film starts.
        end();
        Minecraft mc = Minecraft.getInstance();
        // No film plays unless the director is in automatic mode.
        if (mc.level == null || mc.player == null || !CutsceneDirector.automatic()) {
            return;
        }

        // n is at least 1, so the slot arithmetic never divides by zero. Split mode also needs at
        // least one colour.
        int n = Math.max(1, fx.colors().length);
        colors = fx.colors();
        shattered = false;
        split = HalleyClientConfig.convergenceFilm() == HalleyClientConfig.ConvergenceFilm.SPLIT && fx.colors().length > 0;
        visiting = 0;
        framesHere = 0;
        statsFrames = 0;
        // Ticks from now until impact, at least 40. An impact 25 ticks away still gets a 40-tick
        // lead.
        hit = (int) Math.max(40, fx.hitAt() - mc.level.getGameTime());

        // With hit 200 and three colours, split gives 100 + 90 = 190, capped at 200 - 30 = 170.
        // Panels give 3 * 14 = 42, which is within 40 to 110.
        montage = split
                ? Mth.clamp(100 + n * 30, 40, Math.min(320, hit - 30))
                : Mth.clamp(n * 14, 40, Math.min(110, hit - 20));

        // Horizontal facing from the player's look, and a reach covering every strike point.
        Vec3 target = fx.target();
        Vec3 look = mc.player.getLookAngle();
        // Looking nearly straight up or down leaves almost no horizontal look, so facing falls
        // back to +Z.
        Vec3 forward = new Vec3(look.x, 0.0, look.z).lengthSqr() < 1.0e-6
                ? new Vec3(0.0, 0.0, 1.0) : new Vec3(look.x, 0.0, look.z).normalize();
        double spread = 0.0;
        for (Vec3 s : fx.points()) {
            spread = Math.max(spread, Math.hypot(s.x - target.x, s.z - target.z));
        }
        // A strike point 50 blocks from the target gives 50 * 1.2 + 30 = 90. Reach never drops
        // below 40.
        double reach = Math.max(40.0, spread * 1.2 + 30.0);

        // Camera offsets are capped to three quarters of the render distance, at least 96 blocks.
        double far = Math.max(96.0, mc.options.getEffectiveRenderDistance() * 16.0 * 0.75);

        Subject subject = new Subject() {
            @Override
            public Vec3 feet(float pt) {
                // With no player, the subject stands at the target.
                return Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getPosition(pt) : target;
            }

            public Vec3 target() {
                return target;
            }

            @Override
            public Vec3 forward() {
                return forward;
            }
        };

        List<Shot> shots = new ArrayList<>();

        // Intro: over the player's shoulder, tilting down toward the target.
        int intro = Math.min(30, (hit - montage) / 2);
        shots.add(Shot.cut(0, intro, (subj, pt, k) -> {
            Vec3 eye = subj.feet(pt).add(0.0, 1.62, 0.0);
            Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
            Vec3 pos = eye.add(forward.scale(-2.6)).add(right.scale(0.9)).add(0.0, 0.4, 0.0);
            return new CameraPose(pos, target.add(0.0, Mth.lerp(k, 12.0, 2.0), 0.0), Mth.lerp(k, 55.0f, 40.0f), 0.0f);
        }));

        // A slow sweep around the target until the montage begins.
        shots.add(Shot.sweep(intro, hit - montage, 8, (subj, pt, k) -> {
            double a = Math.atan2(-forward.z, -forward.x) + Math.toRadians(Mth.lerp(k, -40.0, 50.0));
            double r = reach * 1.9;
            Vec3 pos = within(target, new Vec3(Math.cos(a) * r, Mth.lerp(k, reach * 1.4, reach * 1.0), Math.sin(a) * r), far);
            return new CameraPose(FilmLand.keep(pos, subj.feet(pt)), target.add(0.0, 4.0, 0.0), Mth.lerp(k, 62.0f, 70.0f), 0.0f);
        }));

        if (split) {
            splitPoints = fx.points();
            splitForward = forward;
            nextOther = 0;
            // Split screen: one shot across the montage, its camera following the visited panel.
            shots.add(Shot.cut(hit - montage, hit + SPLIT_AFTER, (subj, pt, k) ->
                    splitCamera(visiting, pt, target, forward, reach, k)));
            // Where the visited panel's camera stands while the split runs.
            FilmEye.next = () -> {
                Minecraft client = Minecraft.getInstance();
                float pt = client.getTimer().getGameTimeDeltaPartialTick(true);
                // Outside the split window this returns null.
                return current != null && current.time(pt) >= hit - montage && current.time(pt) < hit + SPLIT_AFTER
                        ? splitCamera(visiting, pt, target, forward, reach, 0.5f).position() : null;
            };
        } else {
            // One full-frame tableau per weapon, in colour order.
            for (int i = 0; i < n; i++) {
                int index = i;
                // Integer slots always end the last tableau exactly at hit. With montage 42 and n
                // 3, the slots are 14 ticks each, from hit - 42.
                int from = hit - montage + montage * i / n;
                int to = hit - montage + montage * (i + 1) / n;
                shots.add(Shot.cut(from, to, (subj, pt, k) -> weaponCamera(index, pt, target, forward, reach, k)));
            }
        }

        // Wide pull-back over the impact.
        int wide = split ? hit + SPLIT_AFTER : hit;
        shots.add(Shot.cut(wide, wide + AFTER, (subj, pt, k) -> {
            Vec3 back = forward.scale(-reach * 2.2);
            Vec3 pos = within(target, back.add(0.0, Mth.lerp(k, reach * 1.3, reach * 2.0), 0.0), far);
            return new CameraPose(FilmLand.keep(pos, subj.feet(pt)), target.add(0.0, Mth.lerp(k, 8.0, 0.0), 0.0), Mth.lerp(k, 70.0f, 78.0f), 0.0f);
        }));

        // The panel wall is only sized in panel mode. Split mode uses FilmSplit instead.
        FilmPanels.begin(split ? 0 : n);
        weaponSkills = skills(fx.colors());
        if (split) {
            List<String> titles = new ArrayList<>();
            for (Skill skill : weaponSkills) {
                titles.add(skill == null ? "" : skill.title());
            }
            dev.ss05.halley.client.FilmSplit.begin(fx.colors(), titles);
        }
        // These hooks stay installed until end() clears them.
        FilmPanels.frame = ConvergenceFilm::frame;
        FilmView.frameStart = ConvergenceFilm::frameStart;

        current = new Cutscene(subject, TssLink.CONVERGENCE.tier(), TssLink.CONVERGENCE.title(),
                        TssLink.CONVERGENCE.color(), 0, shots)
                .hardCut().fullFrame().priority(3);
        CutsceneDirector.play(current);
    }

    /** The target plus the offset, the offset shortened to at most {@code far}. */
    private static Vec3 within(Vec3 target, Vec3 offset, double far) {
        double length = offset.length();
        // An offset of length 200 with far 96 is scaled by 0.48 and keeps its direction.
        return target.add(length > far ? offset.scale(far / length) : offset);
    }

    /**
     * The ticked skill behind each colour, in order: finale skills are left out, each ticked
     * skill matches one colour at most, and a colour with no ticked skill gets null. A config
     * it cannot read counts as nothing ticked.
     */
    private static List<Skill> skills(int[] colors) {
        List<Skill> ticked = new ArrayList<>();
        try {
            List<String> ids = HalleyClientConfig.convergence();
            for (Skill skill : ConvergencePlate.weapons()) {
                if (ids.contains(skill.id()) && !Convergence.finale(skill)) {
                    ticked.add(skill);
                }
            }
        } catch (RuntimeException | LinkageError ignored) {
            ticked.clear();
        }
        List<Skill> out = new ArrayList<>();
        for (int c : colors) {
            Skill match = null;
            for (Skill skill : ticked) {
                // Only the low 24 bits are compared, so alpha is ignored.
                if ((skill.color() & 0xFFFFFF) == (c & 0xFFFFFF)) {
                    match = skill;
                    break;
                }
            }
            if (match != null) {
                // A skill is removed once matched, so two weapons of the same colour get two
                // different skills, or null.
                ticked.remove(match);
            }
            out.add(match);
        }
        return out;
    }

    /**
     * The held film for weapon {@code i}: matched by its skill's title, then by its colour.
     * A weapon with no skill takes the held film at the same index.
     */
    private static Cutscene heldFilm(int i) {
        List<Cutscene> held = ConvergenceClient.held();
        Skill skill = i < weaponSkills.size() ? weaponSkills.get(i) : null;
        if (skill == null) {
            // Without a skill, a weapon falls back to the held film at its own index.
            return i < held.size() ? held.get(i) : null;
        }
        for (Cutscene film : held) {
            if (film.title != null && film.title.equals(skill.title())) {
                return film;
            }
        }
        for (Cutscene film : held) {
            if ((film.color & 0xFFFFFF) == (skill.color() & 0xFFFFFF)) {
                return film;
            }
        }
        return null;
    }

    /**
     * One split panel's camera: the skill's live effect where one is running, else its held
     * film, else a fixed view of its strike point.
     */
    private static CameraPose splitCamera(int i, float pt,
                                           Vec3 target, Vec3 forward, double reach, float k) {
        Skill skill = i < weaponSkills.size() ? weaponSkills.get(i) : null;
        Vec3 mark = i < splitPoints.length && splitPoints[i] != null ? splitPoints[i] : target;
        try {
            Minecraft mc = Minecraft.getInstance();
            int me = mc.player != null ? mc.player.getId() : -1;
            if (skill == TssLink.SKILL) {
                HalleyFx fx = newest(HalleyFx.active(), f -> f.casterId == me);
                if (fx != null) {
                    double t = fx.time(pt);
                    double size = 45.0 * Math.max(0.3, fx.plan.params.scale());
                    return lookAt(eye(fx.plan.target, forward, 70.0 + size, 14.0),
                            fx.plan.comet(Math.min(t, 310.0)), size, 14.0f, 70.0f, fx.plan.target);
                }
            } else if (skill == TssLink.MOON) {
                MoonFx fx = newest(MoonFx.active(), f -> f.casterId == me);
                if (fx != null) {
                    double radius = fx.plan.params.moonRadius();
                    return lookAt(eye(fx.plan.target, forward, 90.0 + radius, 20.0),
                            fx.plan.centre(fx.time(pt)), radius * 1.7, 16.0f, 75.0f, fx.plan.target);
                }
            } else if (skill == TssLink.PROXIMA) {
                // Unlike the other two, Proxima's effect is taken from any caster.
                ProximaFx fx = newest(ProximaFx.active(), f -> true);
                if (fx != null) {
                    // Before time 360 the camera frames the gate, after it the target.
                    boolean gate = fx.time(pt) < 360.0f;
                    Vec3 at = gate ? dev.ss05.halley.client.proxima.ProximaCosmos.gatePosition(fx.plan)
                            : fx.plan.target;
                    return lookAt(eye(fx.plan.target, forward, 110.0, 24.0), at,
                            gate ? 130.0 : 60.0, 18.0f, 75.0f, fx.plan.target);
                }
            }
        } catch (RuntimeException | LinkageError ignored) {
        }
        CameraPose camera = weaponCamera(i, pt, mark, forward, reach, k);
        // A camera far from this strike point, or high above it, is not used.
        if (camera.position().distanceTo(mark) < 500.0 && camera.position().y < mark.y + 260.0) {
            return camera;
        }
        // Fixed views are spaced evenly around the strike point. With four points, panel 1 sits at
        // 90 degrees plus 0.6 radians.
        double a = 2.0 * Math.PI * i / Math.max(1, splitPoints.length) + 0.6;
        Vec3 side = new Vec3(Math.cos(a), 0.0, Math.sin(a));
        Vec3 home = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.position() : mark;
        Vec3 pos = FilmLand.keep(mark.add(side.scale(70.0)).add(forward.scale(-40.0)).add(0.0, 14.0, 0.0), home);
        return new CameraPose(pos, mark.add(0.0, 26.0 + 30.0 * k, 0.0), 62.0f, 0.0f);
    }

    private static <T> T newest(List<T> active, java.util.function.Predicate<T> mine) {
        // This walks from the end, so the last matching entry in the list wins.
        for (int i = active.size() - 1; i >= 0; i--) {
            if (mine.test(active.get(i))) {
                return active.get(i);
            }
        }
        return null;
    }

    private static Vec3 eye(Vec3 mark, Vec3 forward, double back, double up) {
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        Vec3 pos = mark.add(forward.scale(-back)).add(right.scale(back * 0.35)).add(0.0, up, 0.0);
        Vec3 home = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.position() : mark;
        return FilmLand.keep(pos, home);
    }

    /** A camera at {@code eye} looking at {@code at}, its fov chosen from the subject's size and
     * distance and kept within the given bounds. */
    private static CameraPose lookAt(Vec3 eye, Vec3 at, double size, float minFov, float maxFov, Vec3 mark) {
        double distance = Math.max(1.0, eye.distanceTo(at));
        // The fov spans the subject's size. Size 45 at distance 90 gives 2 * atan(0.5), about 53
        // degrees.
        float fov = (float) Math.toDegrees(2.0 * Math.atan(size / distance));
        return new CameraPose(eye, at, Mth.clamp(fov, minFov, maxFov), 0.0f);
    }

    /** One weapon's camera: its held film while that plays, else a fixed view around the target. */
    private static CameraPose weaponCamera(int i, float pt, Vec3 target, Vec3 forward, double reach, float k) {
        try {
            Cutscene film = heldFilm(i);
            if (film != null && film.started() && !film.finished()) {
                return film.pose(pt);
            }
        } catch (RuntimeException ignored) {
        }
        // No held film playing: a fixed eye around the target, looking up.
        double a = 2.0 * Math.PI * i / 7.0;
        Vec3 pos = target.add(Math.cos(a) * reach * 0.6, 3.0, Math.sin(a) * reach * 0.6);
        Vec3 home = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.position() : target;
        return new CameraPose(FilmLand.keep(pos, home), target.add(0.0, 30.0 + 20.0 * k, 0.0), 75.0f, 0.0f);
    }

    /** The weapon skills that were found. */
    private static java.util.Set<Skill> weaponSet() {
        java.util.Set<Skill> set = new java.util.HashSet<>();
        for (Skill skill : weaponSkills) {
            if (skill != null) {
                set.add(skill);
            }
        }
        return set;
    }

    /** Whether the split screen is running at film time {@code t}. */
    private static boolean splitting(float t) {
        return split && current != null && t >= hit - montage && t < hit + SPLIT_AFTER;
    }

    /** The weapon tableau showing at film time {@code t}, or {@code -1}. */
    private static int panelShot(float t) {
        int n = colors.length;
        if (split || current == null || n == 0 || t < hit - montage || t >= hit) {
            return -1;
        }
        // With hit 200, montage 42 and n 3, time 172 gives (172 - 158) * 3 / 42 = 1. This matches
        // the shot slots.
        return Mth.clamp((int) ((t - (hit - montage)) * n / Math.max(1.0f, (float) montage)), 0, n - 1);
    }

    /**
     * Runs at the start of each frame: clears the previous frame's skill filter, then limits
     * rendering to the skill of the panel on screen.
     */
    private static void frameStart() {
        // Undo the previous frame's filter first.
        StarClientBridge.allSkills();
        FilmView.reset();
        capturedThisFrame = false;
        FilmView.filmPlaying = current != null && !current.finished();
        if (current == null) {
            return;
        }
        float t = current.time(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
        int shown = splitting(t) ? visiting : panelShot(t);
        if (shown < 0) {
            return;
        }
        Skill skill = shown < weaponSkills.size() ? weaponSkills.get(shown) : null;
        if (skill == null) {
            return;
        }
        FilmView.only = skill == TssLink.SKILL ? FilmView.HALLEY
                : skill == TssLink.MOON ? FilmView.LUNA
                : skill == TssLink.PROXIMA ? FilmView.PROXIMA : 0;
        // Hold the listener while a panel other than the live one is visited.
        FilmView.holdListener = split && visiting != dev.ss05.halley.client.FilmSplit.liveIndex()
                && dev.ss05.halley.client.FilmSplit.liveIndex() >= 0;
        StarClientBridge.onlySkill(skill, weaponSet());
    }

    /** Before the HUD: drops the skill filter and runs this frame's capture if it has not run yet. */
    static void beforeHud() {
        StarClientBridge.allSkills();
        FilmView.reset();
        // A capture runs at most once per frame, whichever of beforeHud or frame comes first.
        // frameStart resets the flag.
        if (current == null || current.finished() || capturedThisFrame) {
            return;
        }
        capturedThisFrame = true;
        float t = current.time(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
        if (split) {
            keepSplit(t);
        } else {
            keepPanel(t);
        }
    }

    private static void keepSplit(float t) {
        if (!splitting(t)) {
            // Outside the split: log its timing once it is over.
            if (statsFrames > 0 && t >= hit + SPLIT_AFTER) {
                double seconds = (statsLast - statsFrom) / 1.0e9;
                dev.ss05.halley.HalleyAddon.LOG.info(
                        "Stellar Convergence's split screen: {} frames in {} s ({} fps), the slowest {} ms",
                        statsFrames, String.format(java.util.Locale.ROOT, "%.1f", seconds),
                        String.format(java.util.Locale.ROOT, "%.0f", seconds > 0 ? statsFrames / seconds : 0),
                        statsWorst / 1_000_000L);
                // Resetting the count means the timing is logged only once per split.
                statsFrames = 0;
            }
            return;
        }
        long stamp = System.nanoTime();
        // The first captured frame starts the timing. The slowest value is the largest gap between
        // consecutive captures.
        if (statsFrames == 0) {
            statsFrom = stamp;
            statsWorst = 0;
        } else {
            statsWorst = Math.max(statsWorst, stamp - statsLast);
        }
        statsLast = stamp;
        statsFrames++;
        // The live panel follows the montage; the other panels are visited in turn between its captures.
        int count = Math.max(1, dev.ss05.halley.client.FilmSplit.count());
        // The montage plus SPLIT_AFTER is shared evenly across the panels. With montage 170 and
        // three panels, each gets about 70 ticks. Time 100 into the montage shows panel 1.
        int live = Mth.clamp((int) ((t - (hit - montage)) / Math.max(1.0f, (float) (montage + SPLIT_AFTER) / count)),
                0, count - 1);
        // Frames a visit waits before capturing; longer under a shader pack.
        int settle = dev.ss05.halley.client.render.ShaderPacks.active() ? 2 : 1;
        framesHere++;
        if (visiting == live) {
            if (framesHere >= settle) {
                dev.ss05.halley.client.FilmSplit.capture(visiting);
            }
            // After a few more frames, visit the next panel other than the live one.
            if (count > 1 && framesHere >= settle + 7) {
                nextOther = (nextOther + 1) % count;
                // Stepping skips the live panel. With two panels, the other one is always chosen.
                if (nextOther == live) {
                    nextOther = (nextOther + 1) % count;
                }
                visiting = nextOther;
                framesHere = 0;
            }
        } else if (framesHere >= settle) {
            // Capture the visited panel, then return to the live one.
            dev.ss05.halley.client.FilmSplit.capture(visiting);
            visiting = live;
            framesHere = 0;
        }
        // The live index is pushed on every frame while the split runs.
        dev.ss05.halley.client.FilmSplit.live(live);
    }

    private static void keepPanel(float t) {
        // Freeze the next panel once its slot in the montage is over.
        int n = colors.length;
        int next = FilmPanels.frozen();
        // A panel freezes one tick before its slot ends. With hit 200, montage 42 and n 3, panel 0
        // freezes at time 171.
        if (next < n && t >= hit - montage + (float) (montage * (next + 1)) / n - 1.0f) {
            Minecraft mc = Minecraft.getInstance();
            FilmPanels.freeze(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), colors[next], t);
            if (FilmPanels.frozen() > next) { // only when a panel actually froze
                sound("convergence_panel", 0.94f + 0.12f * (float) Math.random());
            }
        }
    }

    private static void frame(GuiGraphics g) {
        if (current == null) {
            return;
        }
        // A finished film ends itself here, which removes every hook.
        if (current.finished()) {
            end();
            return;
        }
        int w = g.guiWidth();
        int h = g.guiHeight();
        float t = current.time(Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
        // Capture here too if beforeHud did not run this frame.
        if (!capturedThisFrame) {
            capturedThisFrame = true;
            if (split) {
                keepSplit(t);
            } else {
                keepPanel(t);
            }
        }
        if (split) {
            // The shatter sound plays once. In panel mode it needs at least one frozen panel.
            if (!shattered && t >= hit + SPLIT_AFTER) {
                shattered = true;
                sound("convergence_shatter", 1.0f);
            }
            dev.ss05.halley.client.FilmSplit.draw(g, w, h, t, hit - montage, hit, hit + SPLIT_AFTER);
            return;
        }
        if (!shattered && t >= hit && FilmPanels.frozen() > 0) {
            shattered = true;
            sound("convergence_shatter", 1.0f);
        }
        FilmPanels.draw(g, w, h, t, hit);
    }

    private static void sound(String name, float pitch) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(
                dev.ss05.halley.HalleyAddon.id(name), SoundSource.PLAYERS, 1.0f, pitch,
                SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
    }

    static void end() {
        current = null;
        FilmPanels.frame = null;
        FilmPanels.clear();
        dev.ss05.halley.client.FilmSplit.clear();
        split = false;
        FilmEye.next = null;
        FilmView.frameStart = null;
        FilmView.filmPlaying = false;
        FilmView.reset();
        StarClientBridge.allSkills();
    }
}
