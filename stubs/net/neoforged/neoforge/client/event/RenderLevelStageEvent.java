// Stand-in for NeoForge: fired on the game bus at each stage of drawing the world.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
  /** The stages, in the order a frame draws them. */
  public enum Stage {
    AFTER_SKY,
    AFTER_TRANSLUCENT_BLOCKS
  }

  private final Stage stage;
  private final Matrix4f modelViewMatrix;

  /**
   * Drops the pose stack, projection, partial tick and camera, which NeoForge's event exposes.
   */
  public RenderLevelStageEvent(
      Stage stage,
      PoseStack poseStack,
      Matrix4f modelViewMatrix,
      Matrix4f projectionMatrix,
      DeltaTracker partialTick,
      Camera camera) {
    this.stage = stage;
    this.modelViewMatrix = modelViewMatrix;
  }

  public Stage getStage() {
    return stage;
  }

  public Matrix4f getModelViewMatrix() {
    return modelViewMatrix;
  }
}
