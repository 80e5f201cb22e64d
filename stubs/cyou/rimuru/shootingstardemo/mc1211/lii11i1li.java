// Stand-in for The Shooting Star: one of its spells in flight.
package cyou.rimuru.shootingstardemo.mc1211;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class lii11i1li {

    public final liii1iii1 skill;
    public final UUID caster;
    public final ServerLevel level;
    public final Vec3 target;
    /** Game time it lands and ends. */
    public final long until;

    lii11i1li(liii1iii1 skill, UUID caster, ServerLevel level, Vec3 target, long until) {
        this.skill = skill;
        this.caster = caster;
        this.level = level;
        this.target = target;
        this.until = until;
    }
}
