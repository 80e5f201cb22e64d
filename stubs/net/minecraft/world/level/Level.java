// Stand-in for Minecraft: a world: loaded chunks filled by a pluggable generator, heights from the blocks,
// game/day time, entities and a log of block changes. A ClientLevel shares a server level's storage through
// the protected Level(Level shared, boolean) constructor (one world seen by both sides in one process).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter, LevelHeightAccessor {
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;

    /** Stand-in hook: fills a chunk when it is loaded (the example's plain land, trees and water). */
    @FunctionalInterface
    public interface Generator {
        void generate(LevelChunk chunk);
    }

    /** Everything the levels of one world share. */
    private static final class Storage {
        final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
        final List<Entity> entities = new CopyOnWriteArrayList<>();
        final Map<String, Integer> changes = new TreeMap<>();
        final DamageSources damageSources = new DamageSources();
        volatile Generator generator = chunk -> { };
        volatile long gameTime;
        volatile long dayTime;
    }

    private final Storage storage;
    private final RandomSource random = RandomSource.create();

    /** A new, empty world. */
    protected Level(boolean isClientSide) {
        // isClientSide is ignored and not kept, in both constructors; Minecraft's Level stores it
        // and answers isClientSide() from it.
        this.storage = new Storage();
    }

    /** Another view on the world of shared: the same chunks, entities, time and change log. */
    protected Level(Level shared, boolean isClientSide) {
        this.storage = shared.storage;
    }

    public RandomSource getRandom() { return random; }

    public DamageSources damageSources() { return storage.damageSources; }

    // ---- build height

    @Override public int getMinBuildHeight() { return MIN_Y; }

    @Override public int getHeight() { return HEIGHT; }

    // ---- time

    public long getGameTime() { return storage.gameTime; }

    public long getDayTime() { return storage.dayTime; }

    public void setDayTime(long time) { storage.dayTime = time; }

    /** One tick of game and day time. */
    protected void tickTime() {
        storage.gameTime++;
        // Day time always advances here; Minecraft's server skips it when the doDaylightCycle game
        // rule is off.
        storage.dayTime++;
    }

    // ---- chunks

    /** Stand-in: sets what fills chunks loaded from now on. */
    public void setGenerator(Generator generator) { storage.generator = generator; }

    /** Stand-in: loads (generating it first) the chunk, or returns it when already loaded. */
    public LevelChunk loadChunk(int cx, int cz) {
        long key = ChunkPos.asLong(cx, cz);
        synchronized (storage) {
            LevelChunk chunk = storage.chunks.get(key);
            if (chunk == null) {
                chunk = new LevelChunk(this, new ChunkPos(cx, cz));
                storage.generator.generate(chunk);
                chunk.setLoaded(true);
                storage.chunks.put(key, chunk);
            }
            return chunk;
        }
    }

    public boolean hasChunk(int cx, int cz) { return storage.chunks.containsKey(ChunkPos.asLong(cx, cz)); }

    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** The chunk, loaded if needed. */
    public LevelChunk getChunk(int cx, int cz) {
        LevelChunk chunk = storage.chunks.get(ChunkPos.asLong(cx, cz));
        return chunk != null ? chunk : loadChunk(cx, cz);
    }

    private LevelChunk loadedChunk(int x, int z) { return storage.chunks.get(ChunkPos.asLong(x >> 4, z >> 4)); }

    // ---- blocks

    /** Air outside the build height and in chunks not loaded. */
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this gives plain air and never loads a chunk; Minecraft gives
        // void air there and its server level loads a missing chunk instead of answering air.
        LevelChunk chunk = isOutsideBuildHeight(pos.getY()) ? null : loadedChunk(pos.getX(), pos.getZ());
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** False outside the build height, in chunks not loaded, or when the block is already that state. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is ignored, so no neighbour updates, client sync or block-entity work follow;
        // Minecraft's setBlock drives those from flags and loads the chunk when it is missing.
        LevelChunk chunk = isOutsideBuildHeight(pos.getY()) ? null : loadedChunk(pos.getX(), pos.getZ());
        return chunk != null && chunk.setBlockState(pos, state, false) != null;
    }

    /** One above the highest block that counts for this kind, or the min build height (also when not loaded). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = loadedChunk(x, z);
        return chunk == null ? getMinBuildHeight() : chunk.getHeight(type, x, z) + 1;
    }

    /** No block that shades the sky at or above pos (glass, plants and air let it through). */
    public boolean canSeeSky(BlockPos pos) {
        // This scans the blocks up to the surface; Minecraft instead compares the sky light level
        // at pos with the maximum.
        int top = getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        for (BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(pos.getX(), pos.getY(), pos.getZ());
             at.getY() < top; at.set(at.getX(), at.getY() + 1, at.getZ())) {
            BlockState s = getBlockState(at);
            if (!s.isAir() && (s.canOcclude() || !s.getFluidState().isEmpty() || s.is(BlockTags.LEAVES))) return false;
        }
        return true;
    }

    // ---- change log (stand-in)

    /** Called by a loaded chunk when one of its blocks changes. */
    public void noteBlockChange(BlockState from, BlockState to) {
        String kind = name(from) + " -> " + name(to);
        synchronized (storage.changes) {
            storage.changes.merge(kind, 1, Integer::sum);
        }
    }

    private static String name(BlockState s) {
        var id = BuiltInRegistries.BLOCK.getKey(s.getBlock());
        return id == null ? "?" : id.getNamespace().equals("minecraft") ? id.getPath() : id.toString();
    }

    /** Stand-in: blocks changed since the last clear, by kind ("grass_block -> coarse_dirt"), with counts. */
    public Map<String, Integer> blockChanges() {
        synchronized (storage.changes) {
            return new TreeMap<>(storage.changes);
        }
    }

    public void clearBlockChanges() {
        synchronized (storage.changes) {
            storage.changes.clear();
        }
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        // This refuses only a removed entity or this same instance; Minecraft's server also
        // refuses an entity whose UUID is already present.
        if (entity.isRemoved() || storage.entities.contains(entity)) return false;
        storage.entities.add(entity);
        return true;
    }

    /** Every entity in the world (the example's living creatures and players). */
    public Iterable<Entity> getAllEntities() { return storage.entities; }

    public Entity getEntity(int id) {
        for (Entity e : storage.entities) {
            if (e.getId() == id && !e.isRemoved()) return e;
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : storage.entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /** Ticks every entity once, then drops the removed ones. */
    protected void tickEntities() {
        for (Entity e : storage.entities) {
            if (!e.isRemoved()) e.tick();
        }
        storage.entities.removeIf(Entity::isRemoved);
    }
}
