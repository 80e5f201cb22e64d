// Stand-in for The Shooting Star: a beat effect on the client: its clock, its film subject and the hooks the FX manager calls.
package cyou.rimuru.shootingstardemo.mc1211;

import cyou.rimuru.rimulib.mc1211.client.cinematic.Subject;
import cyou.rimuru.rimulib.mc1211.client.render.ScreenFx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The beat's clock runs at its speed: after {@code n} client ticks it reads {@code n * speed}, and every beat
 * tick up to it has been run through {@link #liiillli1l(Minecraft, ClientLevel, int)}. The beat ends once its
 * length, {@link #liiillli1l()}, has run.
 */
public class lli1ll11l {

    /** Where the cast starts. */
    public final Vec3 liiillli1l;
    /** Where it lands. */
    public final Vec3 i1Ii11l;
    /** Its speed. */
    public final float liiiIll;

    private final Subject subject;
    /** Client ticks since the beat began. */
    private int age;
    /** Beat ticks run. */
    private int ran;

    public lli1ll11l(BeatPayload payload) {
        this.liiillli1l = payload.origin();
        this.i1Ii11l = payload.target();
        this.liiiIll = payload.speed() > 0 ? payload.speed() : 1.0f;
        this.subject = new Subject() {
            @Override
            public Vec3 feet(float partialTick) {
                Minecraft mc = Minecraft.getInstance();
                Entity caster = mc.level == null ? null : mc.level.getEntity(payload.casterId());
                return caster != null ? caster.getPosition(partialTick) : payload.origin();
            }

            @Override
            public Vec3 forward() {
                Vec3 flat = new Vec3(payload.target().x - payload.origin().x, 0, payload.target().z - payload.origin().z);
                if (flat.lengthSqr() > 1.0e-6) return flat.normalize();
                double yaw = Math.toRadians(payload.yaw());
                return new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
            }
        };
    }

    /** The film subject: the caster, facing from the start toward the mark. */
    private Subject filmSubject() {
        return subject;
    }

    /** The beat's clock at this partial tick. */
    public float i1Ii11l(float partialTick) {
        return (age + partialTick) * liiiIll;
    }

    /** One beat tick, {@code t} counting from 0. */
    public void liiillli1l(Minecraft minecraft, ClientLevel level, int t) {
    }

    /** The beat's length in beat ticks. */
    public int liiillli1l() {
        return 0;
    }

    /** Adds this beat's screen effects to the frame. */
    public void liiillli1l(ili111il1ii frame, ScreenFx screen) {
    }

    /** Draws this beat's HUD. */
    public void liiillli1l(GuiGraphics graphics, ili111il1ii frame) {
    }

    /** The world stands still: colour drained by {@code steal}, the edges darkened by {@code draw}. */
    public static void liiillli1l(ScreenFx screen, float draw, float steal) {
        screen.desaturate = Math.max(screen.desaturate, steal);
        if (draw > 0) screen.addVignette(0x000000, draw);
    }

    /** One client tick: runs the beat ticks now due; false once the beat is over. */
    boolean step(Minecraft minecraft, ClientLevel level) {
        int due = (int) Math.floor(i1Ii11l(0));
        int length = liiillli1l();
        while (ran <= due && ran < length) {
            liiillli1l(minecraft, level, ran);
            ran++;
        }
        age++;
        return ran < length;
    }
}
