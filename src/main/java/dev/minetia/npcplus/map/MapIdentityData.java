/*
 * Persists one random UUID per save in the overworld data storage under "npcplus_map" and exposes
 * it as id.
 */
package dev.minetia.npcplus.map;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class MapIdentityData extends SavedData {
    public static final SavedData.Factory<MapIdentityData> FACTORY = new SavedData.Factory<>(
            MapIdentityData::new, MapIdentityData::load, null);
    public UUID id = UUID.randomUUID();

    public MapIdentityData() {
        // A new instance is dirty so that a freshly generated id is written on the next save.
        this.setDirty();
    }

    public static MapIdentityData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "npcplus_map");
    }

    public static MapIdentityData load(CompoundTag tag, HolderLookup.Provider registries) {
        // Schema above 1 is rejected; a missing schema reads as 0 and is accepted.
        if (tag.getInt("Schema") > 1) throw new IllegalStateException("Mapa de una versión posterior");
        MapIdentityData data = new MapIdentityData();
        if (tag.hasUUID("World")) {
            data.id = tag.getUUID("World");
            // The id now matches what is stored, so the dirty flag is cleared; a tag without World
            // keeps a random id and stays dirty.
            data.setDirty(false);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("Schema", 1);
        tag.putUUID("World", this.id);
        return tag;
    }
}
