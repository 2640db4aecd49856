// Stand-in for Minecraft's DimensionType: only whether a dimension has a ceiling.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling) {
}
