/*
 * Draws the Proxima gate in the sky pass as two stacked glow billboards, and supplies the climb's
 * altitude curve. Each active ProximaFx is checked through open at partial tick 0. renderSkyPass
 * returns early unless some gate is open and the glow atlas is uploaded. It then writes every open
 * gate into one textured quad buffer, through a GlowBatch set to the camera's axes and far
 * distance, and hands that buffer to SkyPass.drawMesh.
 */
package dev.ss05.halley.client.proxima;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.render.GlowAtlas;
import dev.ss05.halley.client.render.GlowBatch;
import dev.ss05.halley.client.render.SkyPass;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Proxima's cosmic scenes: the climb's altitude, and the gate in the sky the flare comes through. */
public final class ProximaCosmos {

    private static final int CRIMSON = 0xFF5A78;
    private static final int PALE = 0xFFD8E0;
    /** Altitude in Earth radii at the start of the orbit (480 m, the top of the rise) and at the warp. */
    private static final double LOW = 480 / 6.371E06, HIGH = 10;

    private ProximaCosmos() {}

    /** Altitude in Earth radii over the orbit, {@code k} from 0 (tick 59) to 1 (tick 100): climbing ever faster. */
    public static double altitude(double k) {
        double c = Math.max(0, Math.min(1, k));
        // Exponential in c squared, so it starts slowly: c = 0 gives LOW, c = 1 gives HIGH, and c
        // = 0.5 only LOW × (HIGH / LOW)^0.25. Values of k outside 0..1 are clamped.
        return LOW * Math.pow(HIGH / LOW, c * c);
    }

    /** Where the gate opens: up and back along the way the front comes in. */
    public static Vec3 gatePosition(ProximaPlan plan) {
        return plan.target.subtract(plan.frontDirection().scale(600));
    }

    /** Whether a gate is open in the sky now, from the beam inbound to just past the flare. */
    public static boolean inSky() {
        // Time is read at partial tick 0, the same as renderSkyPass uses, so both agree on which
        // gates are open.
        for (ProximaFx fx : ProximaFx.active()) if (open(fx.time(0)) > 0) return true;
        return false;
    }

    /** Draws each open gate into the sky pass. */
    public static void renderSkyPass(Matrix4f pose, Vec3 eye, double far) {
        if (!inSky() || !GlowAtlas.ready()) return;
        var camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        BufferBuilder bodies = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        GlowBatch out = new GlowBatch(GlowAtlas.sink(new SkyPass.Sky(bodies, pose)), eye, camera.getLeftVector(),
                camera.getUpVector(), far);
        for (ProximaFx fx : ProximaFx.active()) {
            float k = open(fx.time(0));
            if (k <= 0) continue;
            Vec3 gate = gatePosition(fx.plan);
            // Both quads scale with k, so the gate grows from nothing as it opens; the outer one
            // uses sprite 1, the ring.
            out.billboard(gate, 130 * k, 1, 0, CRIMSON, 0.9F * k, 0);
            out.billboard(gate, 60 * k, 0, 0, PALE, k, 0);
        }
        SkyPass.drawMesh(bodies, GlowAtlas.location(), true);
    }

    /** How far the gate is open at strike time t: opening from EARTH to GATE, closing after the flare. */
    private static float open(float t) {
        if (t < ProximaPlan.EARTH || t > ProximaPlan.FLASH + 10) return 0;
        // in ramps linearly from 0 at EARTH to 1 at GATE and then holds. out holds 1 through FLASH
        // and falls to 0 ten later. Example: at FLASH + 5, with in already 1, the gate is half
        // open.
        float in = Math.min(1, (t - ProximaPlan.EARTH) / (ProximaPlan.GATE - ProximaPlan.EARTH));
        float out = t <= ProximaPlan.FLASH ? 1 : 1 - (t - ProximaPlan.FLASH) / 10F;
        return in * out;
    }
}
