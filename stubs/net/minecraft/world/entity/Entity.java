// Stand-in for Minecraft: an entity: id, UUID, position, rotation, motion (applied each tick, landing on
// solid blocks), fire ticks and its level.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final String typeId;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean removed;
    private int remainingFireTicks;
    protected float width = 0.6f;
    protected float height = 1.8f;
    /** Set by code that pushed the entity, as a signal to sync its motion. */
    public boolean hurtMarked;

    /** typeId is the entity kind, e.g. "minecraft:cow". */
    protected Entity(Level level, String typeId) {
        this.level = level;
        this.typeId = typeId;
    }

    public String getEncodeId() { return typeId; }

    public Level level() { return level; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    // ---- position and rotation

    public Vec3 position() { return new Vec3(x, y, z); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        onGround = false;
    }

    /** Between last tick's position and this one. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, x), Mth.lerp(partialTick, yo, y), Mth.lerp(partialTick, zo, z));
    }

    public float getEyeHeight() { return height * 0.85f; }

    public double getEyeY() { return y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    /** The unit vector the entity faces (yaw 0 = +Z, pitch up is negative). */
    public Vec3 getLookAngle() {
        double pitch = xRot * Mth.DEG_TO_RAD, yaw = yRot * Mth.DEG_TO_RAD;
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(Vec3 v) { return v.distanceToSqr(x, y, z); }

    public AABB getBoundingBox() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }

    public float getBbHeight() { return height; }

    // ---- motion

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void push(double dx, double dy, double dz) {
        setDeltaMovement(deltaMovement.add(dx, dy, dz));
        onGround = false;
    }

    public boolean onGround() { return onGround; }

    /** Downward acceleration per tick; none for plain entities. */
    protected double getGravity() { return 0; }

    // ---- state

    public boolean isSpectator() { return false; }

    /**
     * Always false, because this stub has no riding.
     */
    public boolean isPassengerOfSameVehicle(Entity other) { return false; }

    public boolean isRemoved() { return removed; }

    /** Removes the entity; the level drops it at its next tick. */
    public void discard() { removed = true; }

    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    public boolean isOnFire() { return remainingFireTicks > 0; }

    // ---- tick

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        // Every entity moves in this base tick, whereas in Minecraft Entity.tick only runs
        // baseTick and each subclass moves itself.
        move();
    }

    /** Applies the motion with drag; entities with gravity fall and land on the first solid block below. */
    private void move() {
        double gravity = getGravity();
        if (isSpectator() || (onGround && deltaMovement.equals(Vec3.ZERO)) || !level.hasChunkAt(blockPosition())) return;
        Vec3 d = deltaMovement;
        if (gravity > 0 && !onGround) d = d.add(0, -gravity, 0);
        // The entity moves straight through blocks sideways and upward, and only the landing below
        // is checked, whereas Minecraft collides the bounding box with every block in the way.
        setPos(x + d.x, y + d.y, z + d.z);
        onGround = false;
        if (gravity > 0) {
            double ground = groundBelow();
            if (y <= ground) {
                y = ground;
                onGround = true;
                d = new Vec3(d.x * 0.5, 0, d.z * 0.5);
            }
        }
        d = d.multiply(0.91, 0.98, 0.91);
        deltaMovement = d.lengthSqr() < 1.0E-6 ? Vec3.ZERO : d;
    }

    private double groundBelow() {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int top = Mth.floor(y + 0.5);
        // Only the one column under the entity's centre is scanned, at most 64 blocks down,
        // ignoring the entity's width; for example, y = 70.3 starts at block 70, and a solid block
        // at 65 gives ground 66.
        for (int by = top; by > top - 64 && by >= level.getMinBuildHeight(); by--) {
            if (level.getBlockState(at.set(Mth.floor(x), by, Mth.floor(z))).blocksMotion()) return by + 1;
        }
        return level.getMinBuildHeight();
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + typeId + "'/" + id + String.format(", x=%.2f, y=%.2f, z=%.2f]", x, y, z);
    }
}
