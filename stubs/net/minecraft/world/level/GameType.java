// Stand-in for Minecraft: the player game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    /** The mode with this name, or SURVIVAL when none matches. */
    public static GameType byName(String name) {
        for (GameType t : values()) {
            if (t.getName().equals(name)) return t;
        }
        return SURVIVAL;
    }

    public boolean isCreative() { return this == CREATIVE; }

    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }
}
