// Stand-in for Minecraft's ChunkStatus: chunks here are always complete; only what npcplus names.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {
    }
}
