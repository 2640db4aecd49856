// Stand-in for Minecraft's LevelChunk: a 16x16 column view over its level's blocks, only what npcplus calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart> starts =
            new java.util.LinkedHashMap<>();

    public enum EntityCreationType {
        /**
         * Minecraft also has IMMEDIATE and QUEUED.
         */
        CHECK
    }

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return level.getHeight(type, (pos.x << 4) + (x & 15), (pos.z << 4) + (z & 15)) - 1;
    }

    public BlockState getBlockState(BlockPos pos) {
        // Reads any position from the level, even outside this chunk, while Minecraft's LevelChunk
        // wraps x and z into its own 16x16 columns.
        return level.getBlockState(pos);
    }

    // The flat host world generates no structures; only those placed (/place structure) start here.
    public java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart> getAllStarts() {
        return starts;
    }

    public void setStartForStructure(net.minecraft.world.level.levelgen.structure.Structure structure,
            net.minecraft.world.level.levelgen.structure.StructureStart start) {
        starts.put(structure, start);
    }

    public BlockEntity getBlockEntity(BlockPos pos, EntityCreationType type) {
        return level.getBlockEntity(pos);
    }
}
