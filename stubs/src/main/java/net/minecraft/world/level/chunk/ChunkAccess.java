// Stand-in for Minecraft's ChunkAccess: a chunk with its structure starts, which a structure has where its
// placement picks the chunk; only what npcplus calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkAccess {
    private final ChunkPos pos;
    private final ChunkGeneratorStructureState structures;

    public ChunkAccess(ChunkPos pos, ChunkGeneratorStructureState structures) {
        this.pos = pos;
        this.structures = structures;
    }

    public StructureStart getStartForStructure(Structure structure) {
        return structure.placement().isStructureChunk(structures, pos.x, pos.z) ? structure.start(pos.x, pos.z) : null;
    }
}
