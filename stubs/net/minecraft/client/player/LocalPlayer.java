// Stand-in for Minecraft: the client's player: the server player's id, UUID and profile; it takes the server player's place each tick.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    /** Stand-in only: the integrated client's view of that server player. */
    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        follow();
    }

    /** Stand-in only: takes the server player's position (this tick's and last) and facing. */
    public void follow() {
        setPos(serverPlayer.position());
        xo = serverPlayer.xo;
        yo = serverPlayer.yo;
        zo = serverPlayer.zo;
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
    }

    @Override
    public boolean isSpectator() {
        return serverPlayer.isSpectator();
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }
}
