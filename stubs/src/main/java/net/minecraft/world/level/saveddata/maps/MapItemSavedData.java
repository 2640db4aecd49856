// Stand-in for Minecraft's MapItemSavedData: a map's centre (snapped to its scale's grid), scale and dimension,
// kept as map_<id> in the overworld's data; only what npcplus calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
    public final int centerX;
    public final int centerZ;
    public final byte scale;
    public final String dimension;

    private MapItemSavedData(int centerX, int centerZ, byte scale, String dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.dimension = dimension;
    }

    /**
     * Minecraft's createFresh also takes two tracking flags and takes the dimension as a
     * ResourceKey rather than a name.
     */
    public static MapItemSavedData createFresh(double x, double z, byte scale, String dimension) {
        int size = 128 << scale;
        int cx = Math.floorDiv((int) Math.floor(x) + 64, size) * size + size / 2 - 64;
        int cz = Math.floorDiv((int) Math.floor(z) + 64, size) * size + size / 2 - 64;
        return new MapItemSavedData(cx, cz, scale, dimension);
    }

    public static MapItemSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        return new MapItemSavedData(tag.getInt("xCenter"), tag.getInt("zCenter"), (byte) tag.getInt("scale"), tag.getString("dimension"));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Minecraft also saves the map's pixel colours, tracking flags, lock, banners and frames.
        // This stub writes and reads back only centre, scale and dimension.
        tag.putInt("xCenter", centerX);
        tag.putInt("zCenter", centerZ);
        tag.putInt("scale", scale);
        tag.putString("dimension", dimension);
        return tag;
    }

    /** Marks a position on the map item itself, facing as a target marker does. */
    public static void addTargetDecoration(ItemStack stack, BlockPos pos, String id, Holder<MapDecorationType> type) {
        MapDecorations current = stack.get(DataComponents.MAP_DECORATIONS);
        stack.set(DataComponents.MAP_DECORATIONS, (current == null ? MapDecorations.EMPTY : current)
                .withDecoration(id, new MapDecorations.Entry(type, pos.getX(), pos.getZ(), 180.0F)));
    }
}
