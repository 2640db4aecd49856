/*
 * Recolours oak blocks in a structure's NBT palette to another wood. apply works on a copy and
 * sends every entry of the single palette list and of each list in palettes through replacement.
 * replacement rewrites the Name of recognised oak parts and leaves other blocks as they are.
 */
package dev.minetia.npcplus.world;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class BiomePalette {
    private BiomePalette() {}

    private static final Set<String> RECOLORABLE = Set.of("log", "wood", "planks", "stairs",
            "slab", "fence", "fence_gate", "door", "trapdoor", "button", "pressure_plate", "sign",
            "wall_sign", "hanging_sign", "wall_hanging_sign", "leaves");

    public static String replacement(String block, String wood) {
        // Ids outside the minecraft namespace, and an oak target, pass through unchanged.
        if (!block.startsWith("minecraft:") || wood.equals("oak")) return block;
        String path = block.substring("minecraft:".length());
        for (String family : new String[]{"oak"}) {
            // Example with wood spruce: minecraft:stripped_oak_log becomes
            // minecraft:stripped_spruce_log, while minecraft:oak_sapling keeps its name because
            // sapling is not in RECOLORABLE.
            String stripped = path.startsWith("stripped_") ? "stripped_" : "";
            String rest = path.substring(stripped.length());
            if (!rest.startsWith(family + "_")) continue;
            String part = rest.substring(family.length() + 1);
            return RECOLORABLE.contains(part)
                    ? "minecraft:" + stripped + wood + "_" + part
                    : block;
        }
        return block;
    }

    public static CompoundTag apply(CompoundTag tag, HouseStyle style) {
        // The copy leaves the caller's tag untouched, because the palette entries are edited in
        // place.
        CompoundTag result = tag.copy();
        replace(result.getList("palette", Tag.TAG_COMPOUND), style.wood());
        ListTag variants = result.getList("palettes", Tag.TAG_LIST);
        for (int i = 0; i < variants.size(); i++)
            replace(variants.getList(i), style.wood());
        return result;
    }

    private static void replace(ListTag palette, String wood) {
        for (int i = 0; i < palette.size(); i++) {
            CompoundTag state = palette.getCompound(i);
            state.putString("Name", replacement(state.getString("Name"), wood));
        }
    }
}
