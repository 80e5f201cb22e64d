// Stand-in for The Shooting Star: where a cast aims (a ray from the caster's eye onto the ground) and the spells in flight.
package cyou.rimuru.shootingstardemo.mc1211;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class i11i1ii111 {

    private static final double STEP = 0.25;
    private static final List<lii11i1li> RUNNING = new ArrayList<>();

    /** Stand-in only: what the add-on's aim mixin returns at the head of the aim (no mixin runtime here; the example sets it). */
    public static java.util.function.Supplier<Vec3> aimHead = () -> null;

    private i11i1ii111() {}

    /**
     * The aim: the first solid block along the player's look within {@code range}; failing that, the ray's
     * end dropped onto the ground there, by at most {@code drop} blocks.
     */
    public static Vec3 liiillli1l(ServerPlayer player, double range, double drop) {
        Vec3 injected = aimHead.get();
        if (injected != null) return injected;
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        for (double d = STEP; d <= range; d += STEP) {
            Vec3 at = eye.add(look.scale(d));
            BlockPos pos = BlockPos.containing(at);
            if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) break;
            if (!level.getBlockState(pos).isAir()) {
                double top = (pos.getY() + 1 - eye.y) / look.y; // where the ray crosses the block's top face
                return eye.add(look.scale(top >= d - STEP && top <= d ? top : d - STEP));
            }
        }
        Vec3 end = eye.add(look.scale(range));
        BlockPos column = BlockPos.containing(end);
        if (!level.hasChunk(column.getX() >> 4, column.getZ() >> 4)) return end;
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
        return new Vec3(end.x, Math.max(ground, end.y - drop), end.z);
    }

    /** The caster's spell of this skill still in flight, or null. */
    public static lii11i1li liiillli1l(liii1iii1 skill, UUID caster) {
        RUNNING.removeIf(s -> s.level.getGameTime() >= s.until);
        for (lii11i1li spell : RUNNING) {
            if (spell.skill == skill && spell.caster.equals(caster)) return spell;
        }
        return null;
    }

    static void start(lii11i1li spell) {
        RUNNING.add(spell);
    }
}
