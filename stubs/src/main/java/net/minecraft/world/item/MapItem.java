// Stand-in for Minecraft's MapItem: a filled map with fresh map data under the next free map id; only what npcplus
// calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MapItem extends Item {
    public MapItem(Properties properties) {
        super(properties);
    }

    public static ItemStack create(ServerLevel level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        DimensionDataStorage storage = level.getServer().overworld().getDataStorage();
        IdCounts counts = storage.computeIfAbsent(new SavedData.Factory<>(IdCounts::new, (tag, r) -> new IdCounts(tag.getInt("map")), null), "idcounts");
        MapId id = new MapId(counts.next++);
        counts.setDirty();
        MapItemSavedData data = MapItemSavedData.createFresh(x, z, scale, level.dimension().location().toString());
        storage.computeIfAbsent(new SavedData.Factory<>(() -> data, MapItemSavedData::load, null), id.key()).setDirty();
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        stack.set(DataComponents.MAP_ID, id);
        return stack;
    }

    // The map's colours are not drawn here.
    public static void renderBiomePreviewMap(ServerLevel level, ItemStack stack) {
    }

    // The world's last map id, as the game's map index keeps it.
    private static final class IdCounts extends SavedData {
        private int next;

        IdCounts() {
        }

        IdCounts(int last) {
            next = last + 1;
        }

        @Override
        public CompoundTag save(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
            tag.putInt("map", next - 1);
            return tag;
        }
    }
}
