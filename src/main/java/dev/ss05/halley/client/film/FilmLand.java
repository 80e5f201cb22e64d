/*
 * Moves a film camera position into loaded terrain and out of solid blocks, fluid and tree crowns,
 * and reports the cloud height. keep first pulls the point toward the player, or toward home when
 * there is no player, until loadedAround finds its chunk and four neighbours loaded and within
 * render distance. It then raises the point using the MOTION_BLOCKING heightmap. cloudHeight gives
 * NaN when there is no level, or when vanilla clouds are off and no shader pack is active.
 */
package dev.ss05.halley.client.film;

import dev.ss05.halley.client.render.ShaderPacks;

/** Keeps the camera on solid ground, and finds the world's clouds. */
public final class FilmLand {
    private FilmLand() {
    }

    /**
     * Returns pos unchanged when there is no level; after the loading pull, each step can only
     * raise Y.
     */
    public static net.minecraft.world.phys.Vec3 keep(net.minecraft.world.phys.Vec3 pos, net.minecraft.world.phys.Vec3 home) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.client.multiplayer.ClientLevel level = minecraft.level;
        if (level == null) {
            return pos;
        }
        net.minecraft.client.multiplayer.ClientChunkCache chunks = level.getChunkSource();
        net.minecraft.world.phys.Vec3 viewer = minecraft.player != null ? minecraft.player.position() : home;
        // One less than the render distance, so the point must sit at least a chunk inside it.
        int viewRadius = minecraft.options.getEffectiveRenderDistance() - 1;
        net.minecraft.world.phys.Vec3 at = pos;
        // pull the spot toward the viewer until the chunks around it are loaded
        for (int i = 0; !loadedAround(chunks, at, viewer, viewRadius); i++) {
            // After 16 steps of 12% the point is still about 13% of its first distance away
            // (0.88^16 ≈ 0.13), so it snaps to the viewer instead.
            if (i == 16) {
                at = viewer;
                break;
            }
            at = at.lerp(viewer, 0.12);
        }
        int x = net.minecraft.util.Mth.floor(at.x);
        int z = net.minecraft.util.Mth.floor(at.z);
        net.minecraft.core.BlockPos block = net.minecraft.core.BlockPos.containing(at);
        // Inside a block with a collision shape: lift to 1.6 above the column's top
        // motion-blocking surface.
        if (chunks.hasChunk(x >> 4, z >> 4) && !level.getBlockState(block).getCollisionShape(level, block).isEmpty()) {
            double ground = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
            at = new net.minecraft.world.phys.Vec3(at.x, Math.max(at.y, ground + 1.6), at.z);
        }
        // or a lake or ocean
        net.minecraft.core.BlockPos wet = net.minecraft.core.BlockPos.containing(at);
        // x and z still hold the same column, since the lift above changed only Y.
        if (chunks.hasChunk(x >> 4, z >> 4) && !level.getFluidState(wet).isEmpty()) {
            at = new net.minecraft.world.phys.Vec3(at.x, Math.max(at.y,
                    level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                            x, z) + 1.2), at.z);
        }
        // or through a tree canopy: raise the camera past any leaves around it
        double canopy = Double.NEGATIVE_INFINITY;
        // Samples a 5×5 grid at 2-block spacing over ±4 blocks, skipping unloaded chunks, and
        // keeps the highest column whose top block is leaves (the heightmap gives the Y just above
        // it).
        for (int dx = -4; dx <= 4; dx += 2) {
            for (int dz = -4; dz <= 4; dz += 2) {
                int cx = net.minecraft.util.Mth.floor(at.x) + dx;
                int cz = net.minecraft.util.Mth.floor(at.z) + dz;
                if (chunks.hasChunk(cx >> 4, cz >> 4)) {
                    int ground = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, cx, cz);
                    if (level.getBlockState(new net.minecraft.core.BlockPos(cx, ground - 1, cz))
                            .is(net.minecraft.tags.BlockTags.LEAVES)) {
                        canopy = Math.max(canopy, ground);
                    }
                }
            }
        }
        // With no leaves found, canopy stays negative infinity and this never fires.
        if (at.y < canopy + 1.5) {
            // above the crown, not through it: the camera keeps the X and Z it found
            at = new net.minecraft.world.phys.Vec3(at.x, canopy + 2.2, at.z);
        }
        return at;
    }

    /** The world's clouds height, or NaN when none: vanilla "Off" unless shaders draw their own. */
    public static double cloudHeight() {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft.level == null
                || (!ShaderPacks.active() && minecraft.options.getCloudsType() == net.minecraft.client.CloudStatus.OFF)) {
            return Double.NaN;
        }
        // Delegates to the dimension's effects for the height.
        return minecraft.level.effects().getCloudHeight();
    }

    private static boolean loadedAround(net.minecraft.client.multiplayer.ClientChunkCache chunks,
                                        net.minecraft.world.phys.Vec3 at, net.minecraft.world.phys.Vec3 viewer, int viewRadius) {
        // Floor then shift by 4 gives the chunk coordinate, negatives included: x = -1 gives chunk
        // -1.
        int cx = net.minecraft.util.Mth.floor(at.x) >> 4;
        int cz = net.minecraft.util.Mth.floor(at.z) >> 4;
        // The chunk must be within viewRadius of the viewer's chunk on each axis, and it and its
        // four edge neighbours must be loaded; diagonal neighbours aren't checked.
        return Math.abs(cx - (net.minecraft.util.Mth.floor(viewer.x) >> 4)) <= viewRadius
                && Math.abs(cz - (net.minecraft.util.Mth.floor(viewer.z) >> 4)) <= viewRadius
                && chunks.hasChunk(cx, cz) && chunks.hasChunk(cx + 1, cz) && chunks.hasChunk(cx - 1, cz)
                && chunks.hasChunk(cx, cz + 1) && chunks.hasChunk(cx, cz - 1);
    }
}
