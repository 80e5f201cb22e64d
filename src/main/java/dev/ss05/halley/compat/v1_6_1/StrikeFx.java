package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.mc1211.api.NetApi;
import cyou.rimuru.rimulib.mc1211.net.RimuPacket;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/** Server → client cue for a strike: which skill, who cast it, where it starts and lands, its seed, the
 *  effect's parameters, its flags and its tuning. */
public record StrikeFx(
    int skill, int casterId, Vec3 origin, Vec3 target, float yaw, long seed, int[] params,
    int flags, float power, float speed) {

    /** Flag bit: the cue is meant for every client, not just the nearby ones. */
    public static final int FLAG_FOR_EVERYONE = 8;

    public static final RimuPacket<StrikeFx> PACKET = NetApi.packet(
        HalleyAddon.id("strike_fx"), StrikeFx.class, StrikeFx::write, StrikeFx::read);

    /**
     * The field order here is the wire format. read must take the same ten values in the same
     * order, or every later field is misread.
     */
    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(skill);
        buf.writeVarInt(casterId);
        buf.writeVec3(origin);
        buf.writeVec3(target);
        buf.writeFloat(yaw);
        buf.writeLong(seed);
        // The array is sent with its length first, so an empty array is sent as length 0.
        buf.writeVarIntArray(params);
        buf.writeVarInt(flags);
        buf.writeFloat(power);
        buf.writeFloat(speed);
    }

    private static StrikeFx read(FriendlyByteBuf buf) {
        // The arguments follow the record components in order and match write one for one.
        return new StrikeFx(
            buf.readVarInt(), buf.readVarInt(), buf.readVec3(), buf.readVec3(),
            buf.readFloat(), buf.readLong(), buf.readVarIntArray(), buf.readVarInt(),
            buf.readFloat(), buf.readFloat());
    }
}
