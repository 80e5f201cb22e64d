package dev.ss05.halley.world;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Carves the crater round the landing and fills Luna's moon-cheese sphere, spread across ticks:
 * chunk work runs on a worker pool, its decisions go to a sink and are applied on the server
 * thread when they finish. The moon is only filled once moon time has come.
 */
public final class MoonBuild {
  /** The per-tick budget: 15 ms. */
  private static final long BUDGET_NANOS = 15_000_000L;

  /** Share of moon blocks that are holey cheese. */
  private static final double HOLEY = 0.12;

  /** Most chunk jobs in flight at once. */
  private static final int IN_FLIGHT = 32;

  /** Carving workers: cores minus two, between one and four. */
  private static final int BUILDERS = Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() - 2));

  /**
   * Daemon threads, so idle builders never hold the JVM open. The fixed pool caps carving at
   * BUILDERS jobs at once: 8 cores give 4 workers, 2 cores give 1.
   */
  private static final ExecutorService BUILD =
      Executors.newFixedThreadPool(
          BUILDERS,
          task -> {
            Thread thread = new Thread(task, "Luna moon builder");
            thread.setDaemon(true);
            return thread;
          });

  /** Builds told to end but not yet done; ticked until they are. */
  private static final List<MoonBuild> LINGERING = new ArrayList<>();

  private final ServerLevel level;
  private final MoonPlan plan;
  private final Excavation.Floor floor;
  private final Excavation.Surface surface;
  @Nullable private final BlockPos spared;
  private final int maxY;
  private final int moonFrom;
  private final int moonTo;

  private static final class Chunk {
    final ChunkPos pos;
    final boolean moon;
    boolean cut;
    boolean built;
    /** A job covering it is between launch and apply; not started again meanwhile. */
    boolean busy;

    /**
     * Chunks outside the crater start as already cut and chunks outside the moon as already built,
     * so each waits only on its own phases.
     */
    Chunk(ChunkPos pos, boolean core, boolean moon) {
      this.pos = pos;
      this.moon = moon;
      this.cut = !core;
      this.built = !moon;
    }
  }

  private final Long2ObjectOpenHashMap<Chunk> chunks = new Long2ObjectOpenHashMap<>();
  private final List<Chunk> order = new ArrayList<>();
  private final ArrayDeque<Job> jobs = new ArrayDeque<>();
  private boolean moonTime;
  private long begun = -1L;
  private long worstTick;
  private boolean logged;
  public MoonBuild(
      ServerLevel level,
      MoonPlan plan,
      double coreRadius,
      Excavation.Floor floor,
      Excavation.Surface surface,
      @Nullable BlockPos spared) {
    this.level = level;
    this.plan = plan;
    this.floor = floor;
    this.surface = surface;
    this.spared = spared;
    this.maxY = level.getMaxBuildHeight() - 1;
    double r = plan.params.moonRadius();
    // One block of margin above and below the sphere, kept inside the build height; fillMoon never
    // leaves this range.
    this.moonFrom = Math.max(level.getMinBuildHeight(), Mth.floor(plan.restCentre.y - r - 1));
    this.moonTo = Math.min(maxY, Mth.ceil(plan.restCentre.y + r + 1));

    // Radius round the mark that takes in the crater and the whole moon disc. With crater 20, moon
    // centre 10 blocks off and moon radius 15, reach is 25.
    double reach =
        Math.max(
            coreRadius,
            Math.hypot(plan.restCentre.x - plan.target.x, plan.restCentre.z - plan.target.z) + r);
    // Shifting by 4 is floor division by 16, so negative blocks land in the right chunk: block -1
    // is in chunk -1.
    int cx0 = Mth.floor(plan.target.x - reach) >> 4;
    int cx1 = Mth.floor(plan.target.x + reach) >> 4;
    int cz0 = Mth.floor(plan.target.z - reach) >> 4;
    int cz1 = Mth.floor(plan.target.z + reach) >> 4;
    for (int x = cx0; x <= cx1; x++) {
      for (int z = cz0; z <= cz1; z++) {
        boolean core = touches(x, z, plan.target.x, plan.target.z, coreRadius);
        boolean moon = touches(x, z, plan.restCentre.x, plan.restCentre.z, r);
        if (core || moon) {
          Chunk c = new Chunk(new ChunkPos(x, z), core, moon);
          chunks.put(c.pos.toLong(), c);
          order.add(c);
        }
      }
    }
    // Chunks nearest the mark first.
    order.sort(Comparator.comparingDouble(c -> sqrDistToMark(c.pos, plan)));
  }

  private static boolean touches(int x, int z, double cx, double cz, double radius) {
    // Nearest point of the chunk to the centre, not its middle, so grazed chunks are included.
    double nx = Mth.clamp(cx, x * 16.0, x * 16.0 + 15.0);
    double nz = Mth.clamp(cz, z * 16.0, z * 16.0 + 15.0);
    // With the centre at x 40 and chunk 0 covering blocks 0 to 15, the nearest x is 15, so a
    // radius of 25 reaches it.
    return (nx - cx) * (nx - cx) + (nz - cz) * (nz - cz) <= radius * radius;
  }

  private static double sqrDistToMark(ChunkPos pos, MoonPlan plan) {
    double dx = pos.x * 16.0 + 8 - plan.target.x;
    double dz = pos.z * 16.0 + 8 - plan.target.z;
    return dx * dx + dz * dz;
  }

  /** The moonfall condition: the moon may now be filled (cutting can already be running). */
  public void moon() {
    this.moonTime = true;
  }

  /** Whether the moonfall itself has begun (the carving before may still be running). */
  public boolean settled() {
    return moonTime;
  }

  /** Whether the chunk needs no cutting or has already been cut. */
  public boolean ready(ChunkPos pos) {
    Chunk c = chunks.get(pos.toLong());
    return c == null || c.cut;
  }

  /** Whether every loaded chunk is done: cut, and built once moon time has come. Chunks that are
   * not loaded are not waited for. */
  public boolean loadedDone() {
    if (!jobs.isEmpty()) {
      return false; // carving in flight: its chunks have not landed yet
    }
    for (Chunk c : order) {
      if ((!c.cut || (moonTime && !c.built)) && level.hasChunk(c.pos.x, c.pos.z)) {
        return false;
      }
    }
    return true;
  }

  /** All chunks touched, in every phase wanted so far? */
  public boolean done() {
    // Never done before moon time, because the moon may not have been filled yet.
    if (!moonTime || !jobs.isEmpty()) {
      return false;
    }
    for (Chunk c : order) {
      if (!c.cut || !c.built) {
        return false;
      }
    }
    return true;
  }

  /** Told to finish: carry on in the background until every chunk is cut and built. */
  public void end() {
    this.moonTime = true;
    // Added only once, so a build is never ticked twice in one round.
    if (!done() && !LINGERING.contains(this)) {
      LINGERING.add(this);
    }
  }

  /** Carries on every build told to finish but not yet complete; failed ones are dropped. */
  public static void tickLingering() {
    Iterator<MoonBuild> it = LINGERING.iterator();
    while (it.hasNext()) {
      MoonBuild build = it.next();
      // A failing build is removed so it is not retried every tick.
      try {
        build.tick();
      } catch (RuntimeException | LinkageError failed) {
        HalleyAddon.LOG.error("A past moonfall's leftover building failed and was dropped", failed);
        it.remove();
        continue;
      }
      if (build.done()) {
        it.remove();
      }
    }
  }

  /** Drops every lingering build. */
  public static void clearLingering() {
    LINGERING.clear();
  }

  /** Applies finished jobs and starts new ones, within the tick budget. */
  public void tick() {
    long start = System.nanoTime();
    // Fixed at the first tick; the completion log measures from here.
    begun = begun < 0L ? start : begun;

    List<ChunkPos> swapped = new ArrayList<>();

    // Apply finished jobs (within budget), in launch order.
    while (!jobs.isEmpty() && jobs.peek().work.isDone() && System.nanoTime() - start < BUDGET_NANOS) {
      // Only the head is checked, so a finished job waits behind an unfinished earlier one.
      Job job = jobs.poll();
      // Cleared first so the chunk can be launched again, whether this job fails, goes stale or
      // applies.
      job.chunk.busy = false;
      try {
        job.work.join();
      } catch (CompletionException failed) {
        HalleyAddon.LOG.error(
            "Luna: the crater and moon in chunk {} failed, leaving it as it is", job.chunk.pos, failed);
        job.sink.release();
        // A failed chunk is marked done in both phases, so it is never retried and never blocks
        // done().
        job.chunk.cut = true;
        job.chunk.built = true;
        continue;
      }
      // Stale work is dropped; the chunk is tried again later.
      if (job.sink.stale()) {
        job.sink.release();
        continue;
      }
      job.sink.apply();
      // Marks only the phases this job covered; a cut-only job leaves the moon pending.
      job.chunk.cut |= job.cut;
      job.chunk.built |= job.moon;
      swapped.add(job.chunk.pos);
    }

    for (Chunk c : order) {
      // Launching stops at IN_FLIGHT jobs or once the budget is spent; the rest wait for later
      // ticks, nearest the mark first.
      if (jobs.size() >= IN_FLIGHT || System.nanoTime() - start > BUDGET_NANOS) break;
      // Reads as !c.cut || (!c.built && moonTime): the chunk still needs cutting, or building now
      // that moon time has come.
      if (c.busy || !(!c.cut || !c.built && moonTime) || !level.hasChunk(c.pos.x, c.pos.z)) {
        continue; // finished, not loaded, or between launch and apply
      }
      Job job = start(c);
      // Null means nothing to do; start has already marked the chunk cut.
      if (job != null) {
        jobs.add(job);
      }
    }

    if (!swapped.isEmpty()) {
      // Only chunks whose decisions were applied this tick are relit.
      StarBridge.relight(level, swapped);
    }
    long end = System.nanoTime();
    worstTick = Math.max(worstTick, end - start);
    if (!logged && moonTime && loadedDone()) {
      logged = true;
      int waiting = 0;
      for (Chunk c : order) {
        waiting += (c.cut && c.built) ? 0 : 1;
      }
      // Seconds to one decimal: 12_345_000_000 ns gives 123 tenths, so 12.3 s.
      HalleyAddon.LOG.info(
          "Luna: the crater round the moon and the moon are done where land is loaded:"
              + " {} chunks in {} s (worst tick {} ms); {} wait for their land to load",
          order.size() - waiting,
          Math.round((end - begun) / 1.0e8) / 10.0,
          worstTick / 1_000_000L,
          waiting);
    }
  }

  /**
   * Sets a chunk's work going: plans on the server thread and hands its block decisions to a
   * worker. The protected blocks are gathered now - the world must not be read on the worker - and
   * the sink receives them as ordinary decisions. Null when the chunk has no columns to cut and no
   * moon to fill.
   */
  @Nullable
  private Job start(Chunk c) {
    // A job does only the phases open now; if moon time comes later, the moon goes in a later job.
    boolean cut = !c.cut;
    boolean moon = moonTime && !c.built;
    int[] floors = null;
    BlockState[] tops = null;
    // The lowest height touched: the moon's range, and the lowest floor when cutting.
    int fromY = moon ? moonFrom : Integer.MAX_VALUE;
    int clearFrom = Integer.MAX_VALUE; // no wholesale clearing unless every column is cut
    if (cut) {
      // Index i is column x = i & 15, z = i >> 4 within the chunk: i 17 is x 1, z 1.
      floors = new int[256];
      tops = new BlockState[256];
      int columns = 0;
      int lowest = Integer.MAX_VALUE;
      int highest = Integer.MIN_VALUE;
      BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
      for (int i = 0; i < 256; i++) {
        int x = c.pos.getMinBlockX() + (i & 15);
        int z = c.pos.getMinBlockZ() + (i >> 4);
        // Spared columns count as having no floor, so they get no clearing and no surface.
        int f = spares(x, z) ? Integer.MIN_VALUE : floor.floor(x, z);
        floors[i] = f;
        if (f != Integer.MIN_VALUE && f <= maxY) {
          columns++;
          lowest = Math.min(lowest, f);
          highest = Math.max(highest, f);
          BlockState was = level.getBlockState(at.set(x, f, z));
          // An air floor gets no surface, and the surface may also return null.
          tops[i] = was.isAir() ? null : surface.at(x, f, z, was);
        } else {
          floors[i] = Integer.MIN_VALUE;
        }
      }
      // Nothing to cut and no moon: the chunk is finished without a job.
      if (columns == 0 && !moon) {
        c.cut = true;
        return null;
      }
      fromY = Math.min(fromY, lowest);
      if (columns == 256) {
        int min = level.getMinBuildHeight();
        // Rounds the block above the highest floor up to a 16-block boundary counted from the
        // bottom. With bottom -64 and highest 70, 135 rounds to 144, so clearFrom is 80.
        clearFrom = min + (((highest + 1 - min + 15) >> 4) << 4);
      }
    }

    int toY = cut ? maxY : moonTo;
    // Keeps the range inside the build height, with fromY no higher than toY.
    fromY = Math.max(level.getMinBuildHeight(), Math.min(fromY, toY));

    // Protected blocks of a loaded chunk are read here, on the server thread, and put back after
    // the work.
    LevelChunk live = level.getChunkSource().getChunkNow(c.pos.x, c.pos.z);
    Long2ObjectMap<BlockState> kept = live == null ? null : Protected.scan(live);

    // Wholesale clearing is passed only when no protected blocks were read; otherwise
    // Integer.MAX_VALUE turns it off.
    Excavation.Sink sink = StarBridge.sink(level, c.pos, fromY, toY, kept == null ? clearFrom : Integer.MAX_VALUE);
    // Set before launch so the tick loop starts no second job for this chunk.
    c.busy = true;
    // Effectively final copies for the lambda, because floors, tops and fromY are reassigned
    // above.
    final int[] f = floors;
    final BlockState[] t = tops;
    final int lo = fromY;
    return new Job(
        c,
        cut,
        moon,
        sink,
        CompletableFuture.runAsync(
            () -> {
              // Runs on a builder thread; prepare comes before any put, as the sink requires.
              sink.prepare();
              if (cut) {
                cutColumns(c.pos, sink, f, t, toY);
              }
              if (moon) {
                fillMoon(c.pos, sink);
              }
              // Protected blocks go in after the cut and the moon, and only inside this job's
              // height range.
              if (kept != null) {
                for (var e : kept.long2ObjectEntrySet()) {
                  int y = BlockPos.getY(e.getLongKey());
                  if (y >= lo && y <= toY) {
                    sink.put(
                        BlockPos.getX(e.getLongKey()),
                        y,
                        BlockPos.getZ(e.getLongKey()),
                        e.getValue());
                  }
                }
              }
            },
            BUILD));
  }

  /** Columns left alone: near the spared position, or spared by the bridge. */
  private boolean spares(int x, int z) {
    // A 5 by 5 square centred on the spared position: up to 2 blocks off on each axis.
    return (spared != null && Math.abs(x - spared.getX()) <= 2 && Math.abs(z - spared.getZ()) <= 2)
        || StarBridge.spares(level, x, z);
  }

  /** A chunk's work in flight and the sink its decisions go to. */
  private record Job(
      Chunk chunk, boolean cut, boolean moon, Excavation.Sink sink, CompletableFuture<Void> work) {}

  private void cutColumns(
      ChunkPos pos, Excavation.Sink sink, int[] floors, BlockState[] tops, int toY) {
    // Clears each floored column above its floor and lays its surface.
    for (int i = 0; i < 256; i++) {
      int f = floors[i];
      if (f == Integer.MIN_VALUE) continue;
      int x = pos.getMinBlockX() + (i & 15);
      int z = pos.getMinBlockZ() + (i >> 4);
      sink.clear(x, z, f + 1, toY);
      if (tops[i] != null) {
        sink.put(x, f, z, tops[i]);
      }
    }
  }

  private boolean holeyAt(int x, int y, int z) {
    // A deterministic per-block scatter from the plan's hash.
    return plan.hash(x + 7919, y - 104729, z + 1299709) < HOLEY;
  }

  private void fillMoon(ChunkPos pos, Excavation.Sink sink) {
    double r = plan.params.moonRadius();
    double cy = plan.restCentre.y;
    BlockState cheese = HalleyContent.MOON_CHEESE.get().defaultBlockState();
    BlockState holey = HalleyContent.HOLEY_MOON_CHEESE.get().defaultBlockState();
    BlockState molten = HalleyContent.MOLTEN_MOON_CHEESE.get().defaultBlockState();
    BlockPos core = plan.params.core() ? plan.core : null;
    int x0 = pos.x * 16;
    int z0 = pos.z * 16;
    for (int dx = 0; dx < 16; dx++) {
      int x = x0 + dx;
      double ex = x + 0.5 - plan.restCentre.x;
      for (int dz = 0; dz < 16; dz++) {
        int z = z0 + dz;
        double ez = z + 0.5 - plan.restCentre.z;
        double flat = ex * ex + ez * ez;
        // Columns whose centre lies outside the moon's disc, or that the bridge spares, get no
        // moon.
        if (flat > r * r || StarBridge.spares(level, x, z)) continue;
        // Half the sphere's vertical chord here; a block counts when its centre lies within it.
        // With centre y 100 and half 3, it fills 97 to 102.
        double half = Math.sqrt(r * r - flat);
        int from = Math.max(moonFrom, Mth.ceil(cy - half - 0.5));
        int to = Math.min(moonTo, Mth.floor(cy + half - 0.5));
        for (int y = from; y <= to; y++) {
          // A single molten block sits at the plan's core, and only when the plan asks for a core.
          boolean heart = core != null && x == core.getX() && y == core.getY() && z == core.getZ();
          sink.put(x, y, z, heart ? molten : holeyAt(x, y, z) ? holey : cheese);
        }
      }
    }
  }
}
