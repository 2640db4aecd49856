// Stand-in for Minecraft's WorldData (with the overworld's spawn of its ServerLevelData): kept in <world>/level.dat,
// whose absence marks a new world.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.levelgen.WorldOptions;

public final class WorldData {
    private final Path file;
    private final WorldOptions options;
    private boolean created;
    private BlockPos spawn;
    private float spawnAngle;

    private WorldData(Path file, WorldOptions options, boolean created, BlockPos spawn, float spawnAngle) {
        this.file = file;
        this.options = options;
        this.created = created;
        this.spawn = spawn;
        this.spawnAngle = spawnAngle;
    }

    public static WorldData load(Path file) {
        if (!Files.exists(file)) return new WorldData(file, new WorldOptions(Long.getLong("host.seed", new Random().nextLong()), false), false, BlockPos.ZERO, 0.0F);
        try {
            CompoundTag data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("Data");
            CompoundTag gen = data.getCompound("WorldGenSettings");
            return new WorldData(file, new WorldOptions(gen.getLong("seed"), gen.getBoolean("bonus_chest")), true,
                    new BlockPos(data.getInt("SpawnX"), data.getInt("SpawnY"), data.getInt("SpawnZ")), data.getFloat("SpawnAngle"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Minecraft's level.dat holds far more, such as game rules, time, player and version. This
     * stub writes only seed, bonus-chest flag and spawn, so its level.dat lacks the rest.
     */
    public void save() {
        CompoundTag gen = new CompoundTag();
        gen.putLong("seed", options.seed());
        gen.putBoolean("bonus_chest", options.generateBonusChest());
        CompoundTag data = new CompoundTag();
        data.put("WorldGenSettings", gen);
        data.putInt("SpawnX", spawn.getX());
        data.putInt("SpawnY", spawn.getY());
        data.putInt("SpawnZ", spawn.getZ());
        data.putFloat("SpawnAngle", spawnAngle);
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        created = true;
    }

    public boolean created() {
        return created;
    }

    /**
     * This is fixed at false here, whereas Minecraft's world data reports true for a debug-mode
     * world.
     */
    public boolean isDebugWorld() {
        return false;
    }

    public WorldOptions worldGenOptions() {
        return options;
    }

    public BlockPos getSpawnPos() {
        return spawn;
    }

    public void setSpawn(BlockPos pos, float angle) {
        this.spawn = pos;
        this.spawnAngle = angle;
    }
}
