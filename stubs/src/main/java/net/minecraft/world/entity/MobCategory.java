// Stand-in for Minecraft's MobCategory: only what npcplus names.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, MISC
}
