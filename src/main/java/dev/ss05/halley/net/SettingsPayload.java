/*
 * A custom packet payload carrying the server's two policy flags to a player. CODEC turns a
 * payload into bytes and back, and TYPE is the key the payload is registered under and recognised
 * by.
 */
package dev.ss05.halley.net;

import dev.ss05.halley.HalleyAddon;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The server's No Cooldown policy, sent to the player. */
public record SettingsPayload(boolean noCooldown, boolean survival) implements CustomPacketPayload {
  /**
   * One shared key for every instance, built from the addon's "settings" id.
   */
  public static final Type<SettingsPayload> TYPE = new Type<>(HalleyAddon.id("settings"));

  /** Fields are written and read in this order, one byte each. */
  public static final StreamCodec<ByteBuf, SettingsPayload> CODEC =
      StreamCodec.composite(
          ByteBufCodecs.BOOL, SettingsPayload::noCooldown,
          ByteBufCodecs.BOOL, SettingsPayload::survival,
          SettingsPayload::new);

  /**
   * Every instance reports the same shared TYPE.
   */
  @Override
  public Type<SettingsPayload> type() {
    return TYPE;
  }
}
