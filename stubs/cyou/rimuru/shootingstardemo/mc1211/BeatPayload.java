// Stand-in for The Shooting Star: what a beat effect starts from (a cast as the client learns of it).
package cyou.rimuru.shootingstardemo.mc1211;

import net.minecraft.world.phys.Vec3;

/**
 * {@code skill} is the skill's index in the remote's set, {@code casterId} the caster's entity id,
 * {@code speed} the cast's speed (clock ticks per game tick).
 */
public record BeatPayload(int skill, int casterId, Vec3 origin, Vec3 target, float yaw, long seed, float speed) {}
