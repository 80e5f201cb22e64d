/*
 * Turns a MoonFx's plan and time into glow quads. heat gives the burn curve that the sphere's
 * shading also uses. drawAttached places the halo, underside glow and trail around a body
 * Placement. drawWorld adds those at the plan's own centre when the sky pass isn't drawing the
 * body, then the contact glare and the ring spreading out at the target.
 */
package dev.ss05.halley.client.luna.render;

import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.render.GlowBatch;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** The moon's glows: its burning underside, its fire trail and moonlight, and the landing's glare and ring. */
public final class MoonVisuals {

    private static final int MOON = 0xF4F0EA;
    private static final int HOT = 0xFF6A1E;
    private static final int GOLD = 0xFFB347;
    private static final int SMOKE = 0x6B5A48;

    private MoonVisuals() {}

    /** How hot the underside is at plan time t: rising over the fall, cooling after the contact. */
    static float heat(double t) {
        if (t < MoonPlan.CONTACT) {
            // A squared ramp from 0 at t = 180 to 1 at contact: halfway there k is 0.5 and the
            // heat 0.25. After contact the heat decays with a time constant of 40, so 40 past
            // contact leaves about 0.37.
            double k = Mth.clamp((t - 180) / (MoonPlan.CONTACT - 180), 0, 1);
            return (float) (k * k);
        }
        return (float) Math.exp(-(t - MoonPlan.CONTACT) / 40);
    }

    /** The glows attached to the body, placed by {@code p}: bodies into {@code out}, glare into {@code halo}. */
    public static void drawAttached(MoonFx fx, MoonSphere.Placement p, GlowBatch out, GlowBatch halo, float time) {
        Vec3 c = p.centre();
        double r = p.radius();
        halo.billboard(c, r * 1.6, 0, 0, MOON, 0.18F, 0);
        float heat = heat(time);
        // The same 0.003 cut that GlowBatch applies, so no trail work is done once its glows would
        // be skipped anyway.
        if (heat <= 0.003F || time >= MoonPlan.SETTLE) return;
        out.billboard(c.subtract(0, r * 0.85, 0), r * 0.9, 0, 0, HOT, heat * 0.9F, 0);
        // The trail streams back up the way it came.
        Vec3 back = fx.plan.centre(time - 10).subtract(fx.plan.centre(time));
        back = back.lengthSqr() < 1e-6 ? new Vec3(0, 1, 0) : back.normalize();
        // Eight puffs spaced 0.9 r apart, growing and fading with distance: i = 1 to 3 are gold
        // and 4 to 8 smoke. Strength falls from heat × 0.53 at i = 1 to heat × 0.067 at i = 8.
        for (int i = 1; i <= 8; i++) {
            int tone = i < 4 ? GOLD : SMOKE;
            out.billboard(c.add(back.scale(r * 0.9 * i)), r * (0.9 + 0.12 * i), 0, 0, tone, heat * (1 - i / 9F) * 0.6F, 0);
        }
        halo.billboard(c.subtract(0, r * 0.6, 0), r * 2.2, 0, 1, GOLD, heat * 0.5F, 0);
    }

    /**
     * The world pass: the body's glows unless the sky pass draws them ({@code sky}), then the
     * contact's glare and the dust ring racing out over the blast.
     */
    public static void drawWorld(MoonFx fx, GlowBatch world, GlowBatch glare, float time, boolean sky) {
        MoonPlan plan = fx.plan;
        double r = plan.params.moonRadius();
        if (!sky && time < MoonPlan.SETTLE) {
            Vec3 centre = plan.centre(time);
            world.billboard(centre, r * 1.1, 0, 0, MOON, 0.35F, 0);
            // The unscaled plan centre and radius serve as the placement here; GlowBatch still
            // pulls distant quads in to its own far distance.
            drawAttached(fx, new MoonSphere.Placement(centre, r), world, glare, time);
        }
        if (time < MoonPlan.CONTACT) return;
        Vec3 ground = new Vec3(plan.target.x, plan.params.groundY() + 0.5, plan.target.z);
        float since = time - MoonPlan.CONTACT;
        if (since < 30) {
            // k goes from 1 to 0 over 30. The glare starts at 1.8 r at full strength and widens to
            // 3 r as it fades, its strength being k squared.
            float k = 1 - since / 30F;
            glare.billboard(ground.add(0, r * 0.5, 0), r * 3 * (1 - 0.4 * k), 0, 0, 0xFFF1C4, k * k, 0);
        }
        if (since < 50) {
            float k = since / 50F;
            // Eases out: at k = 0.5 the ring already covers 75% of the blast radius. Its strength
            // then falls linearly to nothing at 50. Sprite 1 is the atlas's ring.
            double reach = plan.blastRadius() * (1 - (1 - k) * (1 - k));
            world.flat(ground, new Vec3(1, 0, 0), reach, reach, 1, 0, GOLD, 0.8F * (1 - k));
        }
    }
}
