// Stand-in for Minecraft's ChunkGenerator: the flat terrain (bedrock at the bottom, stone to y 60, dirt to 63,
// grass at 64) over plains.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final BiomeSource biomeSource = new BiomeSource();

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public int getSeaLevel() {
        return 63;
    }

    /**
     * Minecraft's ChunkGenerator has no such method. Here it gives the flat column's block at
     * height y, the same for every x and z.
     */
    public BlockState generated(int y, int minY) {
        if (y == minY) return Blocks.BEDROCK.defaultBlockState();
        if (y > minY && y <= 60) return Blocks.STONE.defaultBlockState();
        if (y > 60 && y <= 63) return Blocks.DIRT.defaultBlockState();
        return (y == 64 ? Blocks.GRASS_BLOCK : Blocks.AIR).defaultBlockState();
    }

    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelReader level, RandomState random) {
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--)
            if (type.isOpaque().test(generated(y, level.getMinBuildHeight()))) return y + 1;
        return level.getMinBuildHeight();
    }
}
