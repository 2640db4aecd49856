// Stand-in for Minecraft's InputConstants: GLFW key codes and input types; only what npcplus names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_M = 77;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM;

        public Key getOrCreate(int value) {
            return new Key(value);
        }
    }

    public record Key(int getValue) {
    }
}
