// Stand-in for Minecraft: the integrated server: its overworld and player list; tasks run at once.
package net.minecraft.server;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList;

    public MinecraftServer() {
        this.overworld = new ServerLevel(this);
        this.playerList = new PlayerList(this);
    }

    public ServerLevel overworld() { return overworld; }

    /**
     * Only the overworld is listed; Minecraft also lists the nether, the end and any other loaded
     * dimensions.
     */
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }

    public PlayerList getPlayerList() { return playerList; }

    /**
     * The task always runs at once on the caller's thread, whereas Minecraft queues it for the
     * server thread when it is called from another thread.
     */
    public void execute(Runnable task) { task.run(); }

    /** Stand-in: one server tick (the caller posts the tick events around it). */
    public void tickServer() {
        overworld.tick();
    }
}
