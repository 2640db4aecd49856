// Stand-in for Minecraft's ServerChunkCache: every chunk is loaded (views over the level's blocks); region tickets
// are recorded and change nothing.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator = new ChunkGenerator();
    private final RandomState randomState = new RandomState();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final Set<List<Object>> tickets = new HashSet<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /**
     * This never gives null here, since any chunk is made on request, while the real cache gives
     * null for a chunk that is not fully loaded.
     */
    public LevelChunk getChunkNow(int x, int z) {
        return chunks.computeIfAbsent(new ChunkPos(x, z), pos -> new LevelChunk(level, pos));
    }

    private net.minecraft.world.level.chunk.ChunkGeneratorStructureState generatorState;

    public synchronized net.minecraft.world.level.chunk.ChunkGeneratorStructureState getGeneratorState() {
        if (generatorState == null) generatorState = new net.minecraft.world.level.chunk.ChunkGeneratorStructureState(level.getSeed());
        return generatorState;
    }

    /** The chunk (generated as far as its structure starts), handed over by the server thread on its next tick. */
    public java.util.concurrent.CompletableFuture<ChunkResult<net.minecraft.world.level.chunk.ChunkAccess>> getChunkFuture(int x, int z,
            net.minecraft.world.level.chunk.status.ChunkStatus status, boolean create) {
        // The status and create arguments are ignored here, unlike the real cache, which honours
        // both.
        return java.util.concurrent.CompletableFuture.supplyAsync(
                () -> ChunkResult.of(new net.minecraft.world.level.chunk.ChunkAccess(new ChunkPos(x, z), getGeneratorState())), level.getServer());
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(List.of(type, pos, distance, value));
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.remove(List.of(type, pos, distance, value));
    }
}
