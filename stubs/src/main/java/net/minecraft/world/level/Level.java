// Stand-in for Minecraft's Level: side, clocks, dimension key and blocks (the ones set are kept in a sparse map,
// the rest read the generated terrain), only what npcplus calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public abstract MinecraftServer getServer();

    public java.util.List<? extends net.minecraft.world.entity.player.Player> players() {
        return java.util.List.of();
    }

    /** The nearest living player within the distance of the entity, or null. */
    public net.minecraft.world.entity.player.Player getNearestPlayer(net.minecraft.world.entity.Entity entity, double distance) {
        // Unlike the game, which skips spectators, this skips dead players instead, and a negative
        // distance finds nobody rather than meaning no limit.
        net.minecraft.world.entity.player.Player nearest = null;
        for (var player : players()) {
            double d = player.distanceToSqr(entity);
            if (player.isAlive() && d <= distance * distance && (nearest == null || d < nearest.distanceToSqr(entity))) nearest = player;
        }
        return nearest;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    // The terrain at a position no block was set at, and the highest y of it that is not air.
    protected BlockState generated(int y) {
        return Blocks.AIR.defaultBlockState();
    }

    protected int generatedTop() {
        return getMinBuildHeight() - 1;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Positions outside the build height read the generated terrain here, where the game gives
        // void air.
        BlockState set = blocks.get(pos.asLong());
        return set != null ? set : generated(pos.getY());
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: there are no neighbour updates, client sync or drops, unlike in
        // the game.
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long key = pos.asLong();
        if (state == generated(pos.getY())) blocks.remove(key);
        else blocks.put(key, state);
        columnTops.merge(new BlockPos(pos.getX(), 0, pos.getZ()).asLong(), pos.getY(), Math::max);
        if (old.getBlock() != state.getBlock()) blockEntities.remove(key);
        // A plain BlockEntity is made here, not the block's own subclass as in the game.
        if (state.hasBlockEntity()) blockEntities.putIfAbsent(key, new BlockEntity(pos, state));
        return true;
    }

    // The blocks set, as {Pos, Name, Properties} for the level's save.
    protected ListTag saveBlocks() {
        ListTag list = new ListTag();
        blocks.forEach((key, state) -> {
            CompoundTag tag = new CompoundTag();
            tag.putLong("Pos", key);
            tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach(properties::putString);
            tag.put("Properties", properties);
            list.add(tag);
        });
        return list;
    }

    protected void loadBlocks(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            Map<String, String> properties = new HashMap<>();
            CompoundTag values = tag.getCompound("Properties");
            for (String key : values.getAllKeys()) properties.put(key, values.getString(key));
            setBlock(BlockPos.of(tag.getLong("Pos")),
                    BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Name"))).withProperties(properties), 2);
        }
    }

    // The first free y above the column's highest block that the heightmap type counts.
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int y = Math.min(getMaxBuildHeight() - 1,
                Math.max(columnTops.getOrDefault(new BlockPos(x, 0, z).asLong(), Integer.MIN_VALUE), generatedTop()));
        for (; y >= getMinBuildHeight(); y--)
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        return getMinBuildHeight();
    }

    // The entities a search looks through; levels that keep entities override it.
    protected Iterable<net.minecraft.world.entity.Entity> entitiesForSearch() {
        return java.util.List.of();
    }

    public <T extends net.minecraft.world.entity.Entity> java.util.List<T> getEntitiesOfClass(Class<T> type,
            net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super T> filter) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (net.minecraft.world.entity.Entity entity : entitiesForSearch()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity)))
                found.add(type.cast(entity));
        }
        return found;
    }

    public <T extends net.minecraft.world.entity.Entity> java.util.List<T> getEntitiesOfClass(Class<T> type, net.minecraft.world.phys.AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    // Chunks here are always loaded.
    public boolean hasChunk(int x, int z) {
        return true;
    }

    public net.minecraft.world.level.chunk.LevelChunk getChunk(int x, int z) {
        // This builds a new chunk object on each call, where the game hands back the loaded chunk.
        return new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(x, z));
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public net.minecraft.world.level.material.FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean canSeeSky(BlockPos pos) {
        // Judged by surface height, whereas the game compares sky light with its maximum.
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    // True when no block in the box stops motion.
    public boolean noCollision(net.minecraft.world.phys.AABB box) {
        // Tests whole blocks that block motion instead of collision shapes, and ignores entities
        // and the world border, which the game also checks.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++)
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) return false;
        return true;
    }

    public boolean noCollision(net.minecraft.world.entity.Entity entity) {
        return noCollision(entity.getBoundingBox());
    }

    private net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.NORMAL;

    public net.minecraft.world.Difficulty getDifficulty() {
        return difficulty;
    }

    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Built from the difficulty alone, where the game also weighs the time and the chunk's
        // inhabited time.
        return new net.minecraft.world.DifficultyInstance(difficulty);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos.asLong());
    }

    @Override
    public int getMinBuildHeight() {
        // Fixed for every dimension, where the game reads the dimension type.
        return -64;
    }

    @Override
    public int getMaxBuildHeight() {
        return 320;
    }

    public int getSeaLevel() {
        return 63;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }
}
