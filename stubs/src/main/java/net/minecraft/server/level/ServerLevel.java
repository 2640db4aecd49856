// Stand-in for Minecraft's ServerLevel: entities kept in memory and ticked with NeoForge's tick events, the flat
// terrain of its chunk source, structures and the world spawn, only what npcplus calls. The blocks set and the
// entities (not players) are written to <level>/region.dat on save and read back when the level is created.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final int generatedTop;
    private final Path regionFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        Path folder = dimension.equals(Level.OVERWORLD) ? server.getWorldPath(LevelResource.ROOT)
                : server.getWorldPath(LevelResource.ROOT).resolve("dimensions")
                        .resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
        this.regionFile = folder.resolve("region.dat");
        this.generatedTop = chunkSource.getGenerator().getBaseHeight(0, 0, Heightmap.Types.WORLD_SURFACE_WG, this,
                chunkSource.randomState()) - 1;
    }

    // Host: a new world's spawn, chosen once when its overworld is created, unless a CreateSpawnPosition listener
    // cancels (and sets it itself).
    public void setInitialSpawn() {
        if (getServer().getWorldData().created()) return;
        if (!NeoForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(this)).isCanceled()) {
            BlockPos at = chunkSource.randomState().sampler().findSpawnPosition();
            setDefaultSpawnPos(new BlockPos(at.getX(), getHeight(Heightmap.Types.WORLD_SURFACE, at.getX(), at.getZ()) - 1, at.getZ()), 0.0F);
        }
        getServer().getWorldData().save();
    }

    @Override
    protected BlockState generated(int y) {
        return chunkSource.getGenerator().generated(y, getMinBuildHeight());
    }

    @Override
    protected int generatedTop() {
        return generatedTop;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public long getSeed() {
        return server.getWorldData().worldGenOptions().seed();
    }

    public BlockPos getSharedSpawnPos() {
        return server.getWorldData().getSpawnPos();
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        server.getWorldData().setSpawn(pos, angle);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2,
                chunkSource.randomState().sampler());
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities.values()) if (e.getId() == id) return e;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            // Only the entity's position must lie in the box here, while the real level keeps
            // entities whose bounding box intersects it.
            if (e != except && box.contains(e.position()) && filter.test(e)) found.add(e);
        }
        return found;
    }

    @Override
    protected Iterable<Entity> entitiesForSearch() {
        return List.copyOf(entities.values());
    }

    public <T extends net.minecraft.core.particles.ParticleOptions> boolean sendParticles(ServerPlayer player, T particle,
            boolean longDistance, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // This is true whenever the player is in this level, while the real level also returns
        // false, sending nothing, when the point is farther than 32 blocks away, or 512 with
        // longDistance.
        return player.level() == this;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public boolean addFreshEntity(Entity entity) {
        return add(entity, false);
    }

    private boolean add(Entity entity, boolean fromDisk) {
        if (entities.containsKey(entity.getUUID())) return false;
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, fromDisk)).isCanceled()) return false;
        entities.put(entity.getUUID(), entity);
        if (entity instanceof ServerPlayer player) players.add(player);
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getUUID()) == null) return;
        players.remove(entity);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    // Host: the saved blocks and entities, each entity joining as loaded from disk.
    public void load() {
        if (!Files.exists(regionFile)) return;
        try {
            CompoundTag tag = NbtIo.readCompressed(regionFile, NbtAccounter.unlimitedHeap());
            loadBlocks(tag.getList("Blocks", Tag.TAG_COMPOUND));
            ListTag saved = tag.getList("Entities", Tag.TAG_COMPOUND);
            for (int i = 0; i < saved.size(); i++) EntityType.create(saved.getCompound(i), this).ifPresent(e -> add(e, true));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        ListTag saved = new ListTag();
        for (Entity entity : entities.values()) {
            var id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (entity instanceof ServerPlayer || id == null) continue;
            CompoundTag tag = entity.saveWithoutId(new CompoundTag());
            tag.putString("id", id.toString());
            saved.add(tag);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Blocks", saveBlocks());
        tag.put("Entities", saved);
        try {
            Files.createDirectories(regionFile.getParent());
            NbtIo.writeCompressed(tag, regionFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void tick() {
        gameTime++;
        // Day time advances on every tick here, while the real level holds it still when the
        // doDaylightCycle game rule is off.
        dayTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
    }
}
