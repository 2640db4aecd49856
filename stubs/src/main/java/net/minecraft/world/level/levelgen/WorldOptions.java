// Stand-in for Minecraft's WorldOptions: the world's seed and bonus chest option.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateBonusChest) {
}
