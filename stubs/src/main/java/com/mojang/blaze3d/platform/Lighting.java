// Stand-in for Minecraft's Lighting: GL lighting is not rebuilt, so calls are no-ops; only what npcplus calls.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {
    }

    public static void setupFor3DItems() {
    }
}
