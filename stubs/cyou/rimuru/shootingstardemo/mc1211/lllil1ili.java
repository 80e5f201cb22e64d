// Stand-in for The Shooting Star: the cast of its own skills; their effects are not rebuilt, so a cast is logged.
package cyou.rimuru.shootingstardemo.mc1211;

import cyou.rimuru.rimulib.mc1211.skill.Tuning;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class lllil1ili {

    private static final double RANGE = 256, DROP = 64;

    private lllil1ili() {}

    /** Casts {@code skill}: refused while the caster's last one is in flight, else aimed, logged and put in flight. */
    public static boolean liiillli1l(ServerPlayer player, liii1iii1 skill, Tuning tuning) {
        if (i11i1ii111.liiillli1l(skill, player.getUUID()) != null) {
            ll1i111l11.liiillli1l(player, skill.title() + " is already in flight");
            return false;
        }
        Vec3 aim = i11i1ii111.liiillli1l(player, RANGE, DROP);
        long now = player.serverLevel().getGameTime();
        long flight = (long) Math.ceil(skill.duration() / Math.max(0.05f, tuning.speed()));
        i11i1ii111.start(new lii11i1li(skill, player.getUUID(), player.serverLevel(), aim, now + flight));
        ShootingStarDemo.LOG.info("{} cast {} at ({}, {}, {}) with power {}, damage {}, speed {}; it lands in {} ticks",
                player.getGameProfile().getName(), skill.title(), Math.round(aim.x), Math.round(aim.y), Math.round(aim.z),
                tuning.power(), tuning.damage(), tuning.speed(), flight);
        return true;
    }
}
