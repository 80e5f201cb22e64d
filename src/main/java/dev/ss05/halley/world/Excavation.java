package dev.ss05.halley.world;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Digging and moon-making whose block decisions are gathered in a sink and then laid down in the
 * world in one pass.
 */
public interface Excavation {

  /** Work within a budget. Pass {@link Double#MAX_VALUE} to run the whole task. */
  void tick(double budget);

  /** Run the whole task. */
  default void tick() {
    tick(Double.MAX_VALUE);
  }

  /** Whether the work is complete. */
  boolean done();

  void finish();

  void linger();

  /** Holds chunks loaded while the work needs them. */
  interface Loader {
    /**
     * Each hold is paired with a release of the same position once the work no longer needs that
     * chunk.
     */
    void hold(ChunkPos pos);

    void release(ChunkPos pos);
  }

  /** Where a cluster's block decisions add up before they are applied. */
  interface Sink {
    /** Called once before any put. */
    void prepare();

    /**
     * Only after prepare; decisions gather here and reach the world only on apply.
     */
    void put(int x, int y, int z, BlockState state);

    /**
     * MoonBuild passes from the block above a column's floor up to the top build height.
     */
    void clear(int x, int z, int fromY, int toY);

    /** True to abandon the cluster before applying (the level moved under it since planning). */
    boolean stale();

    /** Lays the gathered decisions down in the world. */
    void apply();

    /** Close resources when the cluster will not be applied (failure, abandonment). */
    void release();
  }

  /** The column's floor height, or {@link Integer#MIN_VALUE} for none. */
  @FunctionalInterface
  interface Floor {
    /**
     * Integer.MIN_VALUE means the column is left alone: no clearing and no surface.
     */
    int floor(int x, int z);
  }

  /**
   * The surface to leave behind, from the state found at the floor. Returning {@code null} lays no
   * surface.
   */
  @FunctionalInterface
  interface Surface {
    BlockState at(int x, int y, int z, BlockState floorBlock);
  }
}
