// Stand-in for Minecraft's StructurePlacement: which chunks a structure set may start in.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public abstract class StructurePlacement {
    public abstract boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);
}
