// Stand-in for Minecraft's ClientChunkCache: the client holds the chunks within its render distance of the
// player; only what npcplus calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        Minecraft mc = Minecraft.getInstance();
        int range = mc.options.renderDistance().get();
        if (mc.player != null && (Math.abs((mc.player.blockPosition().getX() >> 4) - x) > range || Math.abs((mc.player.blockPosition().getZ() >> 4) - z) > range)) return null;
        return new LevelChunk(level, new ChunkPos(x, z));
    }
}
