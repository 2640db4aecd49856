/*
 * Keeps item stacks for the story, one per string key, saved with the overworld's data. get loads
 * or creates the stored instance. put and take change the map and mark it dirty so the game writes
 * it back through save, and load rebuilds the map from the same Relics list that save writes.
 */
package dev.minetia.npcplus.story;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/** Objetos guardados por Moro, uno por clave. */
public final class MoroRelicsData extends SavedData {
    private final Map<String, ItemStack> stored = new HashMap<>();

    private static final Factory<MoroRelicsData> FACTORY = new Factory<>(
            MoroRelicsData::new, MoroRelicsData::load, null);

    /**
     * Always reads the overworld's storage, so every caller on a server gets the same instance
     * whatever dimension it acts in.
     */
    public static MoroRelicsData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "npcplus_moro_relics");
    }

    /**
     * Only a one-item copy is kept, so later changes to the caller's stack do not reach it; a
     * second put under the same key replaces the first.
     */
    public void put(String key, ItemStack stack) { stored.put(key, stack.copyWithCount(1)); setDirty(); }

    public ItemStack take(String key) {
        ItemStack stack = stored.remove(key);
        // An unknown key gives EMPTY instead of null and leaves the data clean, since nothing
        // changed.
        if (stack == null) return ItemStack.EMPTY;
        setDirty();
        return stack;
    }

    private static MoroRelicsData load(CompoundTag tag, HolderLookup.Provider provider) {
        MoroRelicsData data = new MoroRelicsData();
        ListTag list = tag.getList("Relics", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompound(i);
            // Rows whose item fails to parse are skipped, so that entry is absent from the map and
            // from the next save.
            ItemStack.parse(provider, row.getCompound("Item"))
                    .ifPresent(stack -> data.stored.put(row.getString("Key"), stack));
        }
        return data;
    }

    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        stored.forEach((key, stack) -> {
            CompoundTag row = new CompoundTag();
            row.putString("Key", key);
            row.put("Item", stack.save(provider));
            list.add(row);
        });
        tag.put("Relics", list);
        return tag;
    }
}
