// Stand-in for Minecraft's DataComponents: the item stack components npcplus sets or reads.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.saveddata.maps.MapDecorations;
import net.minecraft.world.level.saveddata.maps.MapId;

/**
 * Each key holds only a name, with no codecs, and as a record two keys with the same name are
 * equal, unlike Minecraft's keys.
 */
public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("lore");
    public static final DataComponentType<MapId> MAP_ID = new DataComponentType<>("map_id");
    public static final DataComponentType<MapDecorations> MAP_DECORATIONS = new DataComponentType<>("map_decorations");
    public static final DataComponentType<net.minecraft.util.Unit> UNBREAKABLE = new DataComponentType<>("unbreakable");
    public static final DataComponentType<net.minecraft.world.item.component.WrittenBookContent> WRITTEN_BOOK_CONTENT =
            new DataComponentType<>("written_book_content");

    private DataComponents() {
    }
}
