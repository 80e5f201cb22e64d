// Stand-in for Minecraft: a server player's connection, here only asked which payload channels it has.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {}

    /** (NeoForge) Whether the payload type has a channel towards this player's client. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return PayloadRegistrar.channel(type, true) != null; }
}
