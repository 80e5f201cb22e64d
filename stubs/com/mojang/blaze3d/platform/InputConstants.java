// Stand-in for Minecraft: key codes (GLFW values) and key identities.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_B = 66;
    public static final int KEY_N = 78;
    public static final int KEY_O = 79;
    public static final int KEY_Z = 90;
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public enum Type { KEYSYM }

    public static final class Key {
        private final int value;

        public Key(Type type, int value) {
            // The type is dropped here; Minecraft's Key keeps it.
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
