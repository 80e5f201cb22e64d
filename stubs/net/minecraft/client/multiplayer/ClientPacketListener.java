// Stand-in for Minecraft: the client's connection to its server (present while a player is in).
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener {
    /** (NeoForge) Whether the payload type has a channel; the integrated server registered the same ones. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PayloadRegistrar.channel(type, false) != null;
    }
}
