// Stand-in for Minecraft's MapColor: the colour a block shows on maps, by block id; blocks not named here show
// none. Only what npcplus calls.
package net.minecraft.world.level.material;

import java.util.Map;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor ICE = new MapColor(0xA0A0FF);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor CLAY = new MapColor(0xA4A8B8);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    private static final Map<String, MapColor> BY_BLOCK = Map.ofEntries(
            Map.entry("grass_block", GRASS), Map.entry("moss_block", PLANT), Map.entry("oak_leaves", PLANT),
            Map.entry("dirt", DIRT), Map.entry("dirt_path", DIRT), Map.entry("mud", DIRT),
            Map.entry("stone", STONE), Map.entry("cobblestone", STONE), Map.entry("gravel", STONE),
            Map.entry("bedrock", STONE), Map.entry("tuff", STONE), Map.entry("cobblestone_wall", STONE),
            Map.entry("sand", SAND), Map.entry("sandstone", SAND), Map.entry("calcite", SNOW),
            Map.entry("snow_block", SNOW), Map.entry("ice", ICE), Map.entry("packed_ice", ICE),
            Map.entry("clay", CLAY), Map.entry("water", WATER), Map.entry("lava", FIRE),
            Map.entry("oak_log", WOOD), Map.entry("oak_planks", WOOD));

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }

    /**
     * Minecraft has no lookup by block id, since a block's map colour comes from its own
     * properties. Here, any block missing from this table, such as other logs or ores, gets NONE
     * instead of a colour.
     */
    public static MapColor of(String blockId) {
        return BY_BLOCK.getOrDefault(blockId, NONE);
    }
}
