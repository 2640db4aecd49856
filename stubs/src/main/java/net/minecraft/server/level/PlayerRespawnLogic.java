// Stand-in for Minecraft's PlayerRespawnLogic: only the spawn spot search in a chunk that npcplus calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class PlayerRespawnLogic {
    private PlayerRespawnLogic() {
    }

    // The spot above the first column of the chunk whose highest sturdy-topped block has no fluid above it.
    public static BlockPos getSpawnPosInChunk(ServerLevel level, ChunkPos chunk) {
        for (int x = chunk.x << 4; x < (chunk.x << 4) + 16; x++) {
            for (int z = chunk.z << 4; z < (chunk.z << 4) + 16; z++) {
                for (int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1; y >= level.getMinBuildHeight(); y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.getFluidState().isEmpty()) break;
                    if (state.isFaceSturdy(level, pos, Direction.UP)) return pos.above();
                }
            }
        }
        return null;
    }
}
