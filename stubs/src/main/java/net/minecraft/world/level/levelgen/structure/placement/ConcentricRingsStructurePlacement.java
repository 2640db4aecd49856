// Stand-in for Minecraft's ConcentricRingsStructurePlacement: a fixed count of starts on rings around the origin,
// placed from the world seed (the first ring holds `spread` of them, each further ring more).
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class ConcentricRingsStructurePlacement extends StructurePlacement {
    private final int distance;
    private final int spread;
    private final int count;

    public ConcentricRingsStructurePlacement(int distance, int spread, int count) {
        this.distance = distance;
        this.spread = spread;
        this.count = count;
    }

    /** The ring chunks for a seed; ring r lies about (4 + 6r) * distance chunks out. */
    public List<ChunkPos> positions(long seed) {
        Random random = new Random(seed);
        List<ChunkPos> out = new ArrayList<>();
        double angle = random.nextDouble() * Math.PI * 2;
        int ring = 0, inRing = 0, perRing = spread;
        while (out.size() < count) {
            double radius = (4 + 6 * ring) * distance + (random.nextDouble() - 0.5) * distance * 2.5;
            out.add(new ChunkPos((int) Math.round(Math.cos(angle) * radius), (int) Math.round(Math.sin(angle) * radius)));
            angle += Math.PI * 2 / perRing;
            if (++inRing == perRing) {
                ring++;
                inRing = 0;
                perRing += 2 * perRing / (ring + 1);
                angle += random.nextDouble() * Math.PI * 2;
            }
        }
        return out;
    }

    @Override
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        List<ChunkPos> positions = state.getRingPositionsFor(this);
        return positions != null && positions.contains(new ChunkPos(chunkX, chunkZ));
    }
}
