// Stand-in for Minecraft's ItemDisplayContext: the ways an item is held or shown; only what npcplus names.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE,
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND
}
