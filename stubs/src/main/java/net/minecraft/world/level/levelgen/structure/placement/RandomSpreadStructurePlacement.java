// Stand-in for Minecraft's RandomSpreadStructurePlacement: one possible start per grid cell of `spacing` chunks,
// at a seeded spot that keeps `separation` chunks from the cell's far edges.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    public int spacing() {
        return spacing;
    }

    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing), cellZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(cellX * 341873128712L + cellZ * 132897987541L + seed + salt);
        return new ChunkPos(cellX * spacing + random.nextInt(spacing - separation), cellZ * spacing + random.nextInt(spacing - separation));
    }

    @Override
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        // Only the grid spot is checked, while Minecraft's placement also applies its frequency
        // and exclusion zone.
        return getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ).equals(new ChunkPos(chunkX, chunkZ));
    }
}
