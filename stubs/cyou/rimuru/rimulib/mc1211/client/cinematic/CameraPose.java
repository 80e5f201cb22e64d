// Stand-in for RimuLib: one camera placement of a cutscene.
package cyou.rimuru.rimulib.mc1211.client.cinematic;

import net.minecraft.world.phys.Vec3;

/** Field of view in degrees, roll in degrees. */
public record CameraPose(Vec3 position, Vec3 lookAt, float fov, float roll) {}
