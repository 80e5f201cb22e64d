// Stand-in for Minecraft: who runs a command (a player or the console), where, and with what permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;

    /** Stand-in constructor: player is null for the console; permission level 2+ is an operator. */
    public CommandSourceStack(ServerPlayer player, ServerLevel level, Vec3 position, int permissionLevel) {
        this.player = player;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException(Component.literal("A player is required to run this command here"));
        return player;
    }

    /** Prints "[cmd] text"; broadcasting to other operators has no one to reach here. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        System.out.println("[cmd] " + message.get().getString());
    }

    /** Prints "[cmd error] text". */
    public void sendFailure(Component message) {
        // Minecraft sends the failure to the source's own output in red; here it only goes to
        // standard out.
        System.out.println("[cmd error] " + message.getString());
    }
}
