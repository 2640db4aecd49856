// Stand-in for Minecraft's InteractionResult: only what npcplus calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
