// Stand-in for Minecraft: the camera's eye and facing, set each frame from the player.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forward = new Vector3f(0, 0, 1);
    private final Vector3f left = new Vector3f(1, 0, 0);
    private final Vector3f up = new Vector3f(0, 1, 0);

    /** Stand-in only: places the eye and turns it by yaw and pitch in degrees (yaw 0 faces +z). */
    public void setup(Vec3 eye, float yRot, float xRot) {
        position = eye;
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        forward.set(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        left.set(Math.cos(yaw), 0, Math.sin(yaw));
        forward.cross(left, up);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLeftVector() {
        return left;
    }

    public Vector3f getUpVector() {
        return up;
    }
}
