// Stand-in for Minecraft's ClientLevel: the client's view of the integrated server's level, read straight from
// it (blocks, heights, entities, game time); only what npcplus calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final ServerLevel source;
    private final ClientChunkCache chunks = new ClientChunkCache(this);

    public ClientLevel(ServerLevel source) {
        super(source.dimension(), true);
        this.source = source;
    }

    public ServerLevel source() {
        return source;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return source.getHeight(type, x, z);
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return source.registryAccess();
    }

    public ClientChunkCache getChunkSource() {
        return chunks;
    }

    public DimensionType dimensionType() {
        // Each call builds a new dimension type that knows only whether the level is the nether,
        // while Minecraft returns the level's registered type.
        return new DimensionType(dimension().location().getPath().equals("the_nether"));
    }

    public Iterable<Entity> entitiesForRendering() {
        return source.getAllEntities();
    }

    public Entity getEntity(int id) {
        return source.getEntity(id);
    }
}
