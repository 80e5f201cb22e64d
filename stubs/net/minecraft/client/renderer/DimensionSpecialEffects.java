// Stand-in for Minecraft: a dimension's sky settings (only the cloud height).
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
    private final float cloudHeight;

    public DimensionSpecialEffects(float cloudHeight) {
        this.cloudHeight = cloudHeight;
    }

    /** NaN when the dimension has no clouds. */
    public float getCloudHeight() {
        return cloudHeight;
    }
}
