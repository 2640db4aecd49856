// Stand-in for Minecraft's StatType: a kind of statistic, keyed by values of T.
package net.minecraft.stats;

public record StatType<T>(String name) {
}
