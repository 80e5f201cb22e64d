// Stand-in for RimuLib: what a cutscene films: where it stands and which way it faces.
package cyou.rimuru.rimulib.mc1211.client.cinematic;

import net.minecraft.world.phys.Vec3;

public interface Subject {

    /** Where the subject stands at this partial tick. */
    Vec3 feet(float partialTick);

    /** Its horizontal facing, a unit vector. */
    Vec3 forward();
}
