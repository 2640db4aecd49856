// Stand-in for Minecraft's ConfiguredFeature: only its placement call; the host registers none (its worlds have no
// bonus chest option), so the configured feature registry is absent.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

public abstract class ConfiguredFeature<FC, F> {
    public abstract boolean place(LevelAccessor level, ChunkGenerator generator, RandomSource random, BlockPos origin);
}
