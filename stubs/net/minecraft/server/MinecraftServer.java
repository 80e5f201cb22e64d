// Stand-in for Minecraft: the integrated server: its overworld, player list and tick count; tasks run at once.
package net.minecraft.server;

import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private int tickCount;

    public MinecraftServer() {
        this.overworld = new ServerLevel(this);
        this.playerList = new PlayerList(this);
    }

    public ServerLevel overworld() { return overworld; }

    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }

    public PlayerList getPlayerList() { return playerList; }

    public void execute(Runnable task) { task.run(); }

    public int getTickCount() { return tickCount; }

    /** Stand-in: one server tick (the caller posts the tick events around it). */
    public void tickServer() {
        tickCount++;
        overworld.tick();
    }

    /** 4 for operators, else 0. */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }
}
