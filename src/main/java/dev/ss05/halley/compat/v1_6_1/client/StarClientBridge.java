/*
 * Links this addon's strike and Convergence packets, and the client's events, to The Shooting
 * Star's effect manager ii11lil11i. A received StrikeFx becomes one of three adapter beats, goes
 * into the manager and LIVE, and for its caster gets a Cutscene from its storyboard. Each client
 * tick ends LIVE beats the manager no longer holds, judged against its static lists, which are
 * found once by reflection. park and unpark hide beats from those lists and put them back, sharing
 * PARKED and AWAY. Render stages draw blended sky looks and world glows through two reused
 * buffers.
 */
package dev.ss05.halley.compat.v1_6_1.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import cyou.rimuru.rimulib.mc1211.client.api.NetClientApi;
import cyou.rimuru.rimulib.mc1211.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Shot;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Subject;
import cyou.rimuru.rimulib.mc1211.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1211.client.magic.WhiteSpace;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.shootingstardemo.mc1211.BeatPayload;
import cyou.rimuru.shootingstardemo.mc1211.ii11lil11i;
import cyou.rimuru.shootingstardemo.mc1211.lli1ll11l;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.AdditionPanel;
import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.client.FilmPanels;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.HalleyHud;
import dev.ss05.halley.client.StrikeMusic;
import dev.ss05.halley.client.film.FilmLand;
import dev.ss05.halley.client.film.MoonStoryboard;
import dev.ss05.halley.client.film.ProximaStoryboard;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.proxima.ProximaHud;
import dev.ss05.halley.client.render.GlowAtlas;
import dev.ss05.halley.client.render.GlowBatch;
import dev.ss05.halley.client.render.SkyPass;
import dev.ss05.halley.client.sky.SkyLook;
import dev.ss05.halley.compat.v1_6_1.ConvergenceFx;
import dev.ss05.halley.compat.v1_6_1.LockedSkill;
import dev.ss05.halley.compat.v1_6_1.StrikeFx;
import dev.ss05.halley.compat.v1_6_1.TssLink;
import dev.ss05.halley.net.ServerSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * The client half of the Shooting Star link: our strikes' cues become beats in its effect manager, with their
 * films; Convergence's cue starts its burst; and the client's ticks, frames, menu and session drive the rest.
 */
public final class StarClientBridge {

    /**
     * Memory behind the two batches every glow() call builds, starting at 1 << 18 (262144) and 1
     * << 16 (65536) bytes. It is shared by sky and world passes alike.
     */
    private static final ByteBufferBuilder BODIES = new ByteBufferBuilder(1 << 18);
    private static final ByteBufferBuilder GLARE = new ByteBufferBuilder(1 << 16);

    /** Our beats, oldest first, until their effect ends. */
    private static final List<lli1ll11l> LIVE = new ArrayList<>();

    /** Beats taken out of the manager's lists for this frame, with each list as it was. */
    private static final Map<List<Object>, List<Object>> PARKED = new IdentityHashMap<>();
    /**
     * Every beat currently parked out of a list. managed() counts these as held, so tick() doesn't
     * end a beat just because it is hidden.
     */
    private static final List<Object> AWAY = new ArrayList<>();

    /** The manager's live-beat lists, found once. */
    private static List<List<Object>> lists;

    /**
     * Set on the first install(), so receivers and listeners are registered only once however
     * often it is called.
     */
    private static boolean installed;

    private StarClientBridge() {}

    public static void install() {
        if (installed) return;
        installed = true;
        StrikeMusic.ensureFolder();
        // Strike cues go to strike(); Convergence cues go straight to ConvergenceClient.start.
        NetClientApi.receive(StrikeFx.PACKET, StarClientBridge::strike);
        NetClientApi.receive(ConvergenceFx.PACKET, ConvergenceClient::start);

        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(ClientTickEvent.Post.class, e -> tick());
        // Frame start, the GUI pass and frame end let FilmView, ConvergenceFilm and FilmPanels
        // bracket each rendered frame.
        bus.addListener(RenderFrameEvent.Pre.class, e -> FilmView.runFrameStart());
        bus.addListener(RenderGuiEvent.Pre.class, e -> ConvergenceFilm.beforeHud());
        bus.addListener(RenderFrameEvent.Post.class, e -> FilmPanels.endOfFrame());
        bus.addListener(RenderLevelStageEvent.class, StarClientBridge::stage);
        // On joining, the Convergence plate is synced and the addition choices are sent. On
        // leaving, clear() drops all client effect state.
        bus.addListener(ClientPlayerNetworkEvent.LoggingIn.class, e -> {
            ConvergencePlate.sync(true);
            AdditionPanel.sendChoices();
        });
        bus.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> clear());
        bus.addListener(ScreenEvent.Render.Post.class, StarClientBridge::menu);
        bus.addListener(ScreenEvent.KeyPressed.Pre.class, StarClientBridge::key);
    }

    /** Our cue as the Shooting Star's beat payload. */
    static BeatPayload payload(StrikeFx strike) {
        // Fields are passed in the order BeatPayload's constructor takes them. Flags and params
        // are not part of it, and the adapters read those from the StrikeFx directly.
        return new BeatPayload(strike.skill(), strike.casterId(), strike.origin(), strike.target(), strike.yaw(),
                strike.seed(), strike.speed());
    }

    // ── strikes ───────────────────────────────────────────────────────────

    private static void strike(StrikeFx strike) {
        Minecraft mc = Minecraft.getInstance();
        // Cues arriving with no level or player are dropped before any adapter is built.
        if (mc.level == null || mc.player == null) return;
        int skill = strike.skill();
        lli1ll11l beat;
        // The skill index is looked up in the current SkillSet for each cue. An index matching
        // none of our three skills builds nothing.
        if (skill == SkillSet.indexOf(TssLink.SKILL)) beat = new HalleyFxAdapter(strike);
        else if (skill == SkillSet.indexOf(TssLink.MOON)) beat = new MoonFxAdapter(strike);
        else if (skill == SkillSet.indexOf(TssLink.PROXIMA)) beat = new ProximaFxAdapter(strike);
        else return;
        // A cue not meant for every client is dropped beyond the effect's own reach.
        if ((strike.flags() & StrikeFx.FLAG_FOR_EVERYONE) == 0
                && mc.player.position().distanceTo(strike.target()) > range(beat)) {
            // For example, a moon strike with blast radius 150 reaches 850 blocks, so a player 900
            // away drops it. Its adapter already exists, so its removal hook still runs, which for
            // the moon calls MoonFx.removed().
            removed(beat);
            return;
        }
        ii11lil11i.add(beat);
        // LIVE keeps arrival order, which the newest-first searches in newestHudsOnly and
        // renderFilmHud rely on.
        LIVE.add(beat);
        // Only the caster's own client builds a film.
        if (strike.casterId() == mc.player.getId()) film(beat);
    }

    /** The caster's film of the strike, offered to Convergence first and played when it isn't held. */
    private static void film(lli1ll11l beat) {
        List<MoonStoryboard.Take> takes;
        Subject subject;
        float speed;
        Skill skill;
        Stage stage;
        if (beat instanceof HalleyFxAdapter a) {
            takes = MoonStoryboard.halley(a.halley().plan);
            subject = a.subject();
            speed = a.filmSpeed();
            skill = TssLink.SKILL;
            // The stage reads the effect's own time function, so camera poses follow the effect's
            // clock at each partial tick.
            stage = new Stage(subject, a.halley()::time);
        } else if (beat instanceof MoonFxAdapter a) {
            takes = MoonStoryboard.luna(a.luna().plan);
            subject = a.subject();
            speed = a.filmSpeed();
            skill = TssLink.MOON;
            stage = new Stage(subject, a.luna()::time);
        } else if (beat instanceof ProximaFxAdapter a && a.proxima().plan.params.startTick() == 0) {
            // A flare starts past the prelude, so it has no film.
            takes = ProximaStoryboard.takes(a.proxima().plan);
            subject = a.subject();
            speed = a.filmSpeed();
            skill = TssLink.PROXIMA;
            stage = new Stage(subject, a.proxima()::time);
        } else {
            return;
        }
        // Takes are in strike ticks; the film runs in game ticks, so a faster strike films shorter.
        float k = 1F / Math.max(0.1F, speed);
        List<Shot> shots = new ArrayList<>();
        for (MoonStoryboard.Take take : takes) {
            // Each lens captures its take and the shared stage, and works out the camera pose
            // afresh for every film tick and partial tick.
            Shot.Lens lens = (subj, pt, t) -> {
                MoonStoryboard.Pose p = take.frame().at(stage, pt, t);
                return new CameraPose(p.camera(), p.lookAt(), p.fov(), p.roll());
            };
            // For example, at speed 2, k is 0.5, so a take over strike ticks 40 to 100 becomes
            // film ticks 20 to 50. Speeds below 0.1 count as 0.1, which caps the stretch at ten
            // times.
            int from = Math.round(take.from() * k), to = Math.round(take.to() * k);
            // A take with steps becomes a sweep over that many steps; otherwise it is a single
            // cut.
            shots.add(take.steps() > 0 ? Shot.sweep(from, to, take.steps(), lens) : Shot.cut(from, to, lens));
        }
        Cutscene film = new Cutscene(subject, skill.tier(), skill.title(), skill.color(), 0, shots);
        // A film Convergence doesn't hold is played only when the director is automatic; otherwise
        // it isn't started from here.
        if (!ConvergenceClient.hold(film) && CutsceneDirector.automatic()) CutsceneDirector.play(film);
    }

    /** A storyboard's stage over a beat's film subject and its effect's clock. */
    private record Stage(Subject subject, Time clock) implements MoonStoryboard.Stage {
        interface Time {
            float at(float partialTick);
        }

        @Override public Vec3 feet(float tick) { return subject.feet(tick); }
        @Override public Vec3 forward() { return subject.forward(); }
        @Override public float time(float tick) { return clock.at(tick); }
        @Override public Vec3 keep(Vec3 camera, Vec3 feet) { return FilmLand.keep(camera, feet); }
    }

    private static double range(lli1ll11l beat) {
        // A beat of no known type reaches 0. strike() never builds one, since it returns first.
        return beat instanceof HalleyFxAdapter a ? a.liiillli1l_3()
                : beat instanceof MoonFxAdapter a ? a.liiillli1l_3()
                : beat instanceof ProximaFxAdapter a ? a.liiillli1l_3() : 0;
    }

    private static void removed(lli1ll11l beat) {
        if (beat instanceof HalleyFxAdapter a) a.liiillli1l_2();
        else if (beat instanceof MoonFxAdapter a) a.liiillli1l_2();
        else if (beat instanceof ProximaFxAdapter a) a.liiillli1l_2();
    }

    private static float weight(lli1ll11l beat) {
        // renderFilmHud treats any weight above 0 as the beat being filmed.
        return beat instanceof HalleyFxAdapter a ? a.halley().filmWeight()
                : beat instanceof MoonFxAdapter a ? a.luna().filmWeight()
                : beat instanceof ProximaFxAdapter a ? a.proxima().filmWeight() : 0;
    }

    private static Skill skill(lli1ll11l beat) {
        // Null for beats that aren't ours, and both park predicates leave those in place.
        return beat instanceof HalleyFxAdapter ? TssLink.SKILL
                : beat instanceof MoonFxAdapter ? TssLink.MOON
                : beat instanceof ProximaFxAdapter ? TssLink.PROXIMA : null;
    }

    // ── ticks and session ─────────────────────────────────────────────────

    private static void tick() {
        ProximaFx.tickZones();
        ConvergenceClient.tickHeld();
        // A beat the manager has let go of is over: its effect goes too.
        for (lli1ll11l beat : List.copyOf(LIVE)) {
            if (managed(beat)) continue;
            // LIVE is walked as a copy, so removing from it here doesn't disturb the loop. The
            // beat leaves LIVE before its removal hook runs.
            LIVE.remove(beat);
            removed(beat);
        }
    }

    private static boolean managed(lli1ll11l beat) {
        // A parked beat is out of the lists only while hidden, so it still counts as held.
        if (AWAY.contains(beat)) return true;
        for (List<Object> list : lists()) if (list.contains(beat)) return true;
        // Without the manager's lists there is nothing to tell by, so the beat stays.
        return lists().isEmpty();
    }

    private static void clear() {
        // Runs on logout, emptying every effect registry, LIVE and the synced server settings so
        // nothing carries into the next session.
        ConvergenceClient.clear();
        ConvergenceView.clearAll();
        ProximaFx.clearAll();
        HalleyFx.clearAll();
        MoonFx.clearAll();
        LIVE.clear();
        ServerSettings.reset();
    }

    // ── the menu ──────────────────────────────────────────────────────────

    /** The skill selected in the remote's menu, or null. */
    private static Skill selected() {
        // The set holding TssLink.SKILL is the menu's set, and ours() also matches MOON and
        // PROXIMA from it. With no such set, nothing is selected.
        SkillSet set = SkillSet.of(TssLink.SKILL);
        return set == null ? null : ClientSkills.selected(set);
    }

    private static boolean ours(Skill skill) {
        return skill == TssLink.SKILL || skill == TssLink.MOON || skill == TssLink.PROXIMA;
    }

    /** Our cards over the menu, at its free left side. */
    private static void menu(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof WhiteSpace)) return;
        GuiGraphics g = event.getGuiGraphics();
        var font = Minecraft.getInstance().font;
        // The menu's list takes the right 170 pixels.
        int w = Math.min(230, g.guiWidth() - 170 - 24);
        Skill skill = selected();
        g.pose().pushPose();
        // Moved 8 to the right and 200 forward in depth so the cards draw over the menu.
        g.pose().translate(8, 0, 200);
        // The Convergence plate takes precedence; a locked skill's card comes before the addition
        // panel.
        if (ConvergencePlate.isSelected()) ConvergencePlate.drawCard(g, font, 8, w);
        else if (skill instanceof LockedSkill locked) LockedCard.draw(g, font, 8, w, locked);
        else if (ours(skill)) AdditionPanel.draw(g, font, 8, w, skill == TssLink.MOON);
        g.pose().popPose();
    }

    private static void key(ScreenEvent.KeyPressed.Pre event) {
        if (!(event.getScreen() instanceof WhiteSpace)) return;
        Skill skill = selected();
        // The plate sees every key first, and the panel only when one of our skills is selected.
        // Either one taking the key cancels the event so the menu doesn't act on it too.
        if (ConvergencePlate.key(event.getKeyCode())
                || ours(skill) && AdditionPanel.key(event.getKeyCode(), skill == TssLink.MOON)) {
            event.setCanceled(true);
        }
    }

    // ── rendering ─────────────────────────────────────────────────────────

    private static void stage(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        // The same partial tick feeds both passes of this frame.
        float pt = mc.getTimer().getGameTimeDeltaPartialTick(true);
        Camera cam = mc.gameRenderer.getMainCamera();
        Matrix4f pose = event.getModelViewMatrix();
        // Only these two stages draw; every other stage the event fires for does nothing.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            SkyPass.draw(pose, pt, cam);
            sky(pose, pt, cam);
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            world(pose, pt, cam, level);
        }
    }

    /** The strikes' sky looks, blended: the sky darkened, its flash, its glow and the veils. */
    private static void sky(Matrix4f pose, float pt, Camera cam) {
        Vec3 eye = cam.getPosition();
        // An aurora, when on, starts the blend, and each active effect's look is merged in. With
        // neither, look stays null and nothing is drawn.
        SkyLook look = ProximaFx.auroras() ? ProximaFx.aurora(pt, eye) : null;
        for (ProximaFx fx : ProximaFx.active()) look = with(look, fx.sky(pt, eye));
        for (HalleyFx fx : HalleyFx.active()) look = with(look, fx.sky(pt, eye));
        for (MoonFx fx : MoonFx.active()) look = with(look, fx.sky(pt, eye));
        if (look == null || !GlowAtlas.ready()) return;
        SkyLook blended = look;
        glow(cam, pose, true, (shade, light, far) -> {
            Vec3 ceiling = eye.add(0, far * 0.3, 0), across = new Vec3(1, 0, 0);
            // Darkness is cover plus half of dust, smoke and haze, capped at 0.9. For example,
            // cover 0.2 with dust 0.4, smoke 0.2 and haze 0 gives 0.2 + 0.3 = 0.5.
            float dark = Math.min(0.9F, blended.cover() + 0.5F * (blended.dust() + blended.smoke() + blended.haze()));
            shade.flat(ceiling, across, far, far, GlowAtlas.SOLID, 0, 0x000000, dark);
            light.flat(ceiling, across, far, far, GlowAtlas.SOLID, 0, 0xFFFFFF, Math.min(1, blended.flash()) * 0.6F);
            // The sunset tint is the shift over 24000, capped at 0.35, so a shift of 6000 gives
            // 0.25.
            light.flat(ceiling, across, far, far, GlowAtlas.SOLID, 0, 0xFF8A40, Math.min(0.35F, blended.sunsetShift() / 24000F));
            int tone = blended.kind() == 0 ? 0x9FE8FF : blended.kind() == 1 ? 0xFFB347 : 0xFF5A78;
            // The glow sits toward glowToward at 0.8 of far. Its size is a quarter of far times
            // the spread, with the spread floored at 0.2.
            light.billboard(eye.add(blended.glowToward().scale(far * 0.8)), far * 0.25 * Math.max(0.2, blended.glowSpread()),
                    0, 0, tone, Math.min(1, blended.glow()), 0);
            // The veils: bands high overhead, turned by the pattern.
            double angle = blended.pattern() / 1024.0 * Math.PI * 2;
            Vec3 axis = new Vec3(Math.cos(angle), 0, Math.sin(angle)), side = new Vec3(-axis.z, 0, axis.x);
            // A pattern of 256 is a quarter turn. Each pass lays one aurora band at 220 up, 90
            // apart, and one veil band at 180 up, 120 apart, across the side axis.
            for (int i = -1; i <= 1; i++) {
                light.flat(eye.add(side.scale(i * 90.0)).add(0, 220, 0), axis, 600, 40, 3, 0, 0x5CFFB0, blended.aurora());
                light.flat(eye.add(side.scale(i * 120.0)).add(0, 180, 0), axis, 600, 50, 3, 0, 0xFF5A78, blended.veil());
            }
        });
    }

    private static SkyLook with(SkyLook a, SkyLook b) {
        return a == null ? b : a.with(b);
    }

    /** The world's glows: Convergence's marks and the strikes' world parts. */
    private static void world(Matrix4f pose, float pt, Camera cam, ClientLevel level) {
        long now = level.getGameTime();
        // Convergence marks are gathered only when the film view shows them and at least one
        // exists.
        List<ConvergenceView> views = FilmView.shows(FilmView.CONVERGENCE) && ConvergenceView.any()
                ? ConvergenceView.active(now) : List.of();
        // The && group binds first, so nothing is built or drawn when no marks or effects are
        // active, or whenever the atlas isn't ready.
        if (views.isEmpty() && ProximaFx.active().isEmpty() && HalleyFx.active().isEmpty() && MoonFx.active().isEmpty()
                || !GlowAtlas.ready()) {
            return;
        }
        glow(cam, pose, false, (world, glare, far) -> {
            for (ConvergenceView view : views) view.render(world, now + pt);
            if (FilmView.shows(FilmView.PROXIMA)) {
                // Each effect draws only while its film view is shown and it hasn't finished;
                // Proxima's finished check also takes the partial tick.
                for (ProximaFx fx : ProximaFx.active()) if (!fx.finished(pt)) fx.render(world, glare, pt, level);
            }
            if (FilmView.shows(FilmView.HALLEY)) {
                for (HalleyFx fx : HalleyFx.active()) if (!fx.finished()) fx.render(world, glare, pt, level);
            }
            if (FilmView.shows(FilmView.LUNA)) {
                for (MoonFx fx : MoonFx.active()) if (!fx.finished()) fx.render(world, glare, pt, level);
            }
        });
    }

    private interface Fill {
        void into(GlowBatch first, GlowBatch glare, double far);
    }

    /**
     * Fills two glow batches and draws them, the glare after. In the sky the first batch darkens and the
     * vertices take the pose as the sky pass does; in the world both add, under the pose.
     */
    private static void glow(Camera cam, Matrix4f pose, boolean sky, Fill fill) {
        // Both builders write into the static byte buffers above, starting fresh batches on every
        // call.
        BufferBuilder first = new BufferBuilder(BODIES, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        BufferBuilder glare = new BufferBuilder(GLARE, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        Vec3 eye = cam.getPosition();
        // Glows are kept within 90% of the far plane, so a far plane of 512 gives 460.8.
        double far = Minecraft.getInstance().gameRenderer.getDepthFar() * 0.9;
        // In the sky, vertices pass through SkyPass.Sky with the pose. In the world they are
        // written as they are, and the pose goes on the model-view stack below.
        fill.into(new GlowBatch(GlowAtlas.sink(sky ? new SkyPass.Sky(first, pose) : first), eye, cam.getLeftVector(),
                        cam.getUpVector(), far),
                new GlowBatch(GlowAtlas.sink(sky ? new SkyPass.Sky(glare, pose) : glare), eye, cam.getLeftVector(),
                        cam.getUpVector(), far), far);
        Matrix4fStack view = RenderSystem.getModelViewStack();
        // The finally block pops this again, so later world rendering keeps its own matrix even if
        // drawing throws.
        if (!sky) {
            view.pushMatrix();
            view.mul(pose);
            RenderSystem.applyModelViewMatrix();
        }
        // Depth writes stay off while glows draw. The finally block restores them, the default
        // blend and blending off even on failure.
        RenderSystem.depthMask(false);
        try {
            SkyPass.drawMesh(first, GlowAtlas.location(), !sky);
            // The glare draws after the first batch, so it lands over it.
            SkyPass.drawMesh(glare, GlowAtlas.location(), true);
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            if (!sky) {
                view.popMatrix();
                RenderSystem.applyModelViewMatrix();
            }
        }
    }

    // ── the Shooting Star's HUD, shake and film filter ─────────────────────

    /** Limit the HUD render to the newest of our strikes' HUDs, one per skill. */
    public static void newestHudsOnly() {
        park(beat -> {
            Skill skill = skill(beat);
            if (skill == null) return false;
            // LIVE is searched from its end for the newest beat of the same skill, and every other
            // beat of that skill is parked. For example, three moon strikes leave only the last
            // one's HUD.
            for (int i = LIVE.size() - 1; i >= 0; i--) if (skill(LIVE.get(i)) == skill) return LIVE.get(i) != beat;
            return false;
        });
    }

    public static void allHuds() {
        // Undoes newestHudsOnly, so the lists are whole again after the HUD is drawn.
        unpark();
    }

    /** The film HUD of the newest filmed strike: its title cards, and Proxima's overlay and captions. */
    public static void renderFilmHud(GuiGraphics g, float partialTick) {
        lli1ll11l beat = null;
        // Walks from the newest and stops at the first beat whose film has weight.
        for (int i = LIVE.size() - 1; i >= 0 && beat == null; i--) if (weight(LIVE.get(i)) > 0) beat = LIVE.get(i);
        if (beat == null) return;
        int w = g.guiWidth(), h = g.guiHeight();
        HalleyHud.Projector project = at -> {
            float[] uv = ii11lil11i.liiillli1l(at);
            // Only points inside the unit square become pixels: (0.5, 0.25) on a 640 by 360 GUI
            // gives (320, 90). A null or off-screen projection gives null.
            return uv == null || !(uv[0] >= 0 && uv[0] <= 1 && uv[1] >= 0 && uv[1] <= 1) ? null
                    : new float[] {uv[0] * w, uv[1] * h};
        };
        if (beat instanceof HalleyFxAdapter a) FilmTitle.halley(g, a.halley(), partialTick, w, h, project);
        else if (beat instanceof MoonFxAdapter a) FilmTitle.luna(g, a.luna(), partialTick, w, h, project);
        else if (beat instanceof ProximaFxAdapter a) {
            ProximaFx fx = a.proxima();
            ProximaHud.film(g, fx, partialTick, w, h);
            FilmTitle.caption(g, ProximaHud.caption(fx, partialTick), w, h);
            FilmTitle.centauri(g, fx, partialTick, w, h);
            FilmTitle.dyson(g, fx, partialTick, w, h);
            FilmTitle.cme(g, fx, partialTick, w, h);
            FilmTitle.proxima(g, fx, partialTick, w, h);
        }
    }

    /** While your own Convergence runs: true unless its shake is set to FULL. */
    public static boolean holdShake() {
        return burning() && HalleyClientConfig.convergenceShake() != HalleyClientConfig.ConvergenceShake.FULL;
    }

    /** While your own Convergence runs with its shake OFF. */
    public static boolean shakeOff() {
        return burning() && HalleyClientConfig.convergenceShake() == HalleyClientConfig.ConvergenceShake.OFF;
    }

    private static boolean burning() {
        // Only the active Convergence runs ConvergenceClient marks as this client's own count.
        for (ConvergenceFx fx : ConvergenceClient.active()) if (ConvergenceClient.mine(fx)) return true;
        return false;
    }

    /** Hides our strikes of the other ticked weapons, so only {@code skill}'s shows. */
    static void onlySkill(Skill skill, Set<Skill> weapons) {
        park(beat -> {
            Skill beatSkill = skill(beat);
            // Hides a beat only if its skill is a ticked weapon other than skill; beats of
            // unticked skills stay.
            return beatSkill != null && beatSkill != skill && weapons.contains(beatSkill);
        });
    }

    static void allSkills() {
        unpark();
    }

    // ── the manager's lists ───────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    private static List<List<Object>> lists() {
        // Resolved once: every static List field of ii11lil11i is opened and kept. A failure is
        // logged and keeps whatever was found so far, possibly nothing, and the search is not
        // retried.
        if (lists == null) {
            lists = new ArrayList<>();
            try {
                for (Field f : ii11lil11i.class.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || !List.class.isAssignableFrom(f.getType())) continue;
                    f.setAccessible(true);
                    // Fields holding null fail the instanceof and are skipped.
                    if (f.get(null) instanceof List<?> list) lists.add((List<Object>) list);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                HalleyAddon.LOG.warn("Couldn't reach The Shooting Star's effect list; every effect stays drawn: {}", e.toString());
            }
        }
        return lists;
    }

    /** Takes the beats {@code hide} picks out of the manager's lists, until {@link #unpark()}. */
    private static void park(Predicate<lli1ll11l> hide) {
        for (List<Object> list : lists()) {
            List<Object> out = new ArrayList<>();
            // Matches are gathered first and removed after, so the list isn't changed while it is
            // iterated.
            for (Object o : list) if (o instanceof lli1ll11l beat && hide.test(beat)) out.add(o);
            if (out.isEmpty()) continue;
            try {
                // putIfAbsent keeps the first snapshot, so parking twice before unpark still
                // restores the order from before the first park.
                PARKED.putIfAbsent(list, new ArrayList<>(list));
                list.removeAll(out);
                AWAY.addAll(out);
            } catch (RuntimeException unmodifiable) {
                // A list that can't be changed is left as it is.
            }
        }
    }

    /** Puts parked beats back where they were; beats dropped or added meanwhile stay so. */
    private static void unpark() {
        // Each list is rebuilt in its old order from beats still in it or still parked, with beats
        // added since appended. For example, was [A,B,C] with B parked, C dropped and D added
        // gives [A,B,D].
        PARKED.forEach((list, was) -> {
            List<Object> back = new ArrayList<>();
            for (Object o : was) if (list.contains(o) || AWAY.contains(o)) back.add(o);
            for (Object o : list) if (!was.contains(o)) back.add(o);
            list.clear();
            list.addAll(back);
        });
        PARKED.clear();
        // Cleared only after the rebuild, so AWAY still counted parked beats while each list was
        // restored.
        AWAY.clear();
    }
}
