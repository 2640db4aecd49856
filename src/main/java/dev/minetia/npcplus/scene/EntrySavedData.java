/*
 * Stores three per-world sets of player UUIDs: players who have entered, players who have
 * acknowledged the intro, and players who asked for it to be replayed. The data lives in the
 * overworld data storage, and each change marks it dirty only when a set actually changes. On disk
 * it is schema 1, with one list of UUID compounds per set.
 */
package dev.minetia.npcplus.scene;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class EntrySavedData extends SavedData {
    public static final Factory<EntrySavedData> FACTORY =
            new Factory<>(EntrySavedData::new, EntrySavedData::load, null);

    private final Set<UUID> entered = new HashSet<>();
    private final Set<UUID> seen = new HashSet<>();
    private final Set<UUID> replay = new HashSet<>();

    public static EntrySavedData get(MinecraftServer server) {
        // Loads the stored data through FACTORY, or creates it empty when none exists.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "npcplus_first_entry");
    }

    public boolean newArrival(UUID id, long playedTicks) {
        // Computed before the add, so only the first call for an id can return true; the id is
        // recorded even when play time is nonzero.
        boolean fresh = !entered.contains(id) && playedTicks == 0L;
        if (entered.add(id)) setDirty();
        return fresh;
    }

    public void replayNextLogin(UUID id) {
        if (replay.add(id)) setDirty();
    }

    /**
     * A replay request is used up at login; removing the seen mark makes the tick loop send the
     * intro again.
     */
    public void onLogin(UUID id) {
        if (replay.remove(id)) {
            seen.remove(id);
            setDirty();
        }
    }

    public boolean seen(UUID id) { return seen.contains(id); }

    public void acknowledge(UUID id) {
        if (seen.add(id)) setDirty();
    }

    public static EntrySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing Schema reads as 0 and is accepted; only newer schemas are rejected.
        if (tag.getInt("Schema") > 1)
            throw new IllegalStateException("Versión de primera entrada no compatible");
        EntrySavedData data = new EntrySavedData();
        for (String key : List.of("Entered", "Seen", "Replay")) {
            ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
            // Rows without a UUID are skipped.
            for (int i = 0; i < list.size(); i++) if (list.getCompound(i).hasUUID("UUID"))
                (key.equals("Entered") ? data.entered : key.equals("Seen") ? data.seen : data.replay)
                        .add(list.getCompound(i).getUUID("UUID"));
        }
        // Freshly loaded data matches what is on disk, so it starts clean.
        data.setDirty(false);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("Schema", 1);
        for (String key : List.of("Entered", "Seen", "Replay")) {
            ListTag list = new ListTag();
            // Chooses the set by key in the same order that load uses.
            for (UUID id : key.equals("Entered") ? entered : key.equals("Seen") ? seen : replay) {
                CompoundTag row = new CompoundTag();
                row.putUUID("UUID", id);
                list.add(row);
            }
            tag.put(key, list);
        }
        return tag;
    }
}
