package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.mc1211.api.NetApi;
import cyou.rimuru.rimulib.mc1211.net.RimuPacket;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Stellar Convergence's effect packet: the mark, the hit time and each weapon's colour and spot,
 * sent to the caster and to every player near the mark.
 */
public record ConvergenceFx(int casterId, Vec3 target, long hitAt, boolean ring, int[] colors, Vec3[] points) {

    /**
     * Registers the effect packet. write and read must keep the same field order.
     */
    public static final RimuPacket<ConvergenceFx> PACKET =
            NetApi.packet(HalleyAddon.id("convergence_fx"), ConvergenceFx.class, ConvergenceFx::write, ConvergenceFx::read);

    /** Players farther than this from the mark don't get the effect. */
    private static final double REACH = 1500;

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(casterId);
        buf.writeVec3(target);
        buf.writeLong(hitAt);
        buf.writeBoolean(ring);
        buf.writeVarIntArray(colors);
        buf.writeVarInt(points.length);
        for (Vec3 p : points) buf.writeVec3(p);
    }

    private static ConvergenceFx read(FriendlyByteBuf buf) {
        int caster = buf.readVarInt();
        Vec3 target = buf.readVec3();
        long hitAt = buf.readLong();
        boolean ring = buf.readBoolean();
        // At most 32 colours are read, matching the 32-pick cap on submissions.
        int[] colors = buf.readVarIntArray(32);
        // At most 32 points are read, however large the count sent.
        int n = Math.min(buf.readVarInt(), 32);
        Vec3[] points = new Vec3[n];
        for (int i = 0; i < n; i++) points[i] = buf.readVec3();
        return new ConvergenceFx(caster, target, hitAt, ring, colors, points);
    }

    static void send(ServerPlayer caster, ConvergenceFx fx) {
        for (ServerPlayer player : caster.serverLevel().players()) {
            // The caster always gets the packet. Other players in the caster's level get it only
            // within REACH of the mark.
            if (player != caster && player.position().distanceTo(fx.target()) >= REACH) continue;
            // Players whose client can't receive this packet are skipped.
            if (NetApi.canSend(player, PACKET)) NetApi.send(player, fx);
        }
    }
}
