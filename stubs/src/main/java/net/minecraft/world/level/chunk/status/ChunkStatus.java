// Stand-in for Minecraft's ChunkStatus: how far a chunk is generated (chunks here are always complete); only the
// stages npcplus names.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();
    public static final ChunkStatus STRUCTURE_STARTS = new ChunkStatus();

    private ChunkStatus() {
    }
}
