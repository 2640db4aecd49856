// Stand-in for Minecraft's MobSpawnType: only what npcplus names.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, EVENT
}
