// Stand-in for Minecraft's ChunkGeneratorStructureState: the seed and the placements of the structures a level
// generates, with ring positions computed once; only what npcplus calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final long seed;
    private final Map<ConcentricRingsStructurePlacement, List<ChunkPos>> rings = new HashMap<>();

    public ChunkGeneratorStructureState(long seed) {
        this.seed = seed;
    }

    public long getLevelSeed() {
        return seed;
    }

    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        return List.of(structure.value().placement());
    }

    public synchronized List<ChunkPos> getRingPositionsFor(ConcentricRingsStructurePlacement placement) {
        return rings.computeIfAbsent(placement, p -> List.copyOf(p.positions(seed)));
    }
}
