// Stand-in for Minecraft: an "x y z" argument; "~" / "~d" are relative to the source, whole x and z are block centres.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    private Vec3Argument() { }

    public static Vec3Argument vec3() { return new Vec3Argument(); }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw new CommandSyntaxException(Component.literal("Incomplete (expected 3 coordinates)"),
                            reader.getString(), start);
                }
                reader.skip();
            }
            // Only '~' is recognised; Minecraft also accepts '^' local coordinates, which here
            // fail as numbers.
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
                if (reader.canRead() && reader.peek() != ' ') value[i] = reader.readDouble();
            } else {
                int at = reader.getCursor();
                value[i] = reader.readDouble();
                if (i != 1 && !reader.getString().substring(at, reader.getCursor()).contains(".")) value[i] += 0.5;
            }
        }
        return source -> {
            Vec3 origin = source.getPosition();
            return new Vec3(value[0] + (relative[0] ? origin.x : 0), value[1] + (relative[1] ? origin.y : 0),
                    value[2] + (relative[2] ? origin.z : 0));
        };
    }
}
