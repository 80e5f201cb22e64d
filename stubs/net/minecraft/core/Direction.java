// Stand-in for Minecraft: the block axes (Direction.Axis); no direction is named here.
package net.minecraft.core;

public enum Direction {
    ;

    public enum Axis {
        /**
         * Minecraft also has X and Z.
         */
        Y;

        public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

        @Override public String toString() { return getName(); }
    }
}
