/*
 * A record that carries the player's four choices. CODEC writes the flags as four booleans in
 * component order and reads them back in that order into the constructor, so the order of the
 * pairs must match the record's components.
 */
package dev.ss05.halley.net;

import dev.ss05.halley.HalleyAddon;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The player's choices, sent to the server. */
public record ChoicePayload(boolean noCooldown, boolean evacLift, boolean epic, boolean quartet)
    implements CustomPacketPayload {
  /**
   * AddonNetwork binds the server-side handler to this type, and hasChannel checks use the same
   * kind of id.
   */
  public static final Type<ChoicePayload> TYPE =
      new Type<>(HalleyAddon.id("no_cooldown"));

  public static final StreamCodec<ByteBuf, ChoicePayload> CODEC =
      StreamCodec.composite(
          ByteBufCodecs.BOOL, ChoicePayload::noCooldown,
          ByteBufCodecs.BOOL, ChoicePayload::evacLift,
          ByteBufCodecs.BOOL, ChoicePayload::epic,
          ByteBufCodecs.BOOL, ChoicePayload::quartet,
          ChoicePayload::new);

  @Override
  public Type<ChoicePayload> type() {
    return TYPE;
  }
}
