// Stand-in for The Shooting Star: the client's effect manager: its beats ticked each client tick and drawn each frame, camera shake and screen projection.
package cyou.rimuru.shootingstardemo.mc1211;

import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.rimulib.mc1211.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1211.client.render.ScreenFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class ii11lil11i {

    /** Vertical field of view of the projection, in degrees. */
    private static final double FOV = 70;
    /** Share of the camera shake left after each client tick. */
    private static final float SHAKE_KEPT = 0.85f;

    private static final List<lli1ll11l> BEATS = new ArrayList<>();
    private static final PostFxRenderer POST = new PostFxRenderer();
    private static float shake;
    private static int ticks;

    private ii11lil11i() {}

    /** Starts a beat. */
    public static void add(lli1ll11l beat) {
        BEATS.add(beat);
    }

    /** Stand-in only, each client tick: runs every beat's due ticks and drops the beats that are over. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ticks++;
        shake *= SHAKE_KEPT;
        if (mc.level == null) {
            BEATS.clear();
            return;
        }
        for (lli1ll11l beat : List.copyOf(BEATS)) {
            if (!beat.step(mc, mc.level)) BEATS.remove(beat);
        }
    }

    /**
     * Stand-in only, each frame: the camera shake, the beats' screen effects (handed to the post pass) and
     * the beats' HUDs.
     */
    public static void draw(GuiGraphics g, float partialTick) {
        liiillli1l(g.pose(), partialTick);
        ili111il1ii frame = new ili111il1ii(partialTick);
        ScreenFx screen = new ScreenFx();
        screen.shake = shake;
        for (lli1ll11l beat : List.copyOf(BEATS)) beat.liiillli1l(frame, screen);
        POST.render(List.of(), screen, new Matrix4f(), new Matrix4f(), partialTick);
        liiillli1l(g, partialTick);
    }

    /** Stand-in only: the screen effects of the last frame drawn. */
    public static ScreenFx screen() {
        return POST.last();
    }

    /** The HUD: each beat's, oldest first. */
    public static void liiillli1l(GuiGraphics g, float partialTick) {
        ili111il1ii frame = new ili111il1ii(partialTick);
        for (lli1ll11l beat : List.copyOf(BEATS)) beat.liiillli1l(g, frame);
    }

    /** The HUD under its other name. */
    public static void i1Ii11l(GuiGraphics g, float partialTick) {
        liiillli1l(g, partialTick);
    }

    /** The camera shake: the view jitters by the current shake. */
    public static void liiillli1l(PoseStack pose, float partialTick) {
        if (shake < 0.001f) return;
        float t = ticks + partialTick;
        pose.translate((float) Math.sin(t * 2.7) * shake * 0.1f, (float) Math.sin(t * 3.1 + 1) * shake * 0.1f, 0.0f);
    }

    /** A shake of {@code amount} from {@code source}, fading to nothing {@code range} blocks from it. */
    public static void liiillli1l(Vec3 source, float amount, double range) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || range <= 0) return;
        float k = (float) (amount * Math.max(0, 1 - mc.player.position().distanceTo(source) / range));
        shake = Math.max(shake, k);
    }

    /**
     * Where {@code worldPos} falls on the screen as seen from the camera along the player's look: u, v in
     * 0..1 from the top left; off screen outside that, and {-1, -1} behind the camera.
     */
    public static float[] liiillli1l(Vec3 worldPos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return new float[] {-1, -1};
        Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 forward = mc.player.getLookAngle().normalize();
        Vec3 right = forward.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(forward);
        Vec3 rel = worldPos.subtract(eye);
        double depth = rel.dot(forward);
        if (depth <= 1.0e-3) return new float[] {-1, -1};
        double tan = Math.tan(Math.toRadians(FOV / 2));
        double aspect = mc.getWindow().getHeight() > 0 ? (double) mc.getWindow().getWidth() / mc.getWindow().getHeight() : 16.0 / 9.0;
        float u = (float) (0.5 + 0.5 * rel.dot(right) / (depth * tan * aspect));
        float v = (float) (0.5 - 0.5 * rel.dot(up) / (depth * tan));
        return new float[] {u, v};
    }
}
