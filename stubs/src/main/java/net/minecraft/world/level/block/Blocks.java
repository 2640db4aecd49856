// Stand-in for Minecraft's Blocks: the vanilla blocks npcplus names and those of the flat terrain, registered
// (with their tags) at bootstrap.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    private static final Map<String, Block> BY_ID = new LinkedHashMap<>();
    public static final Block AIR = register("air", Block.OPEN | Block.REPLACEABLE);
    public static final Block STONE = register("stone", 0);
    public static final Block GRASS_BLOCK = register("grass_block", 0);
    public static final Block DIRT = register("dirt", 0);
    public static final Block FARMLAND = register("farmland", Block.PARTIAL);
    public static final Block COBBLESTONE = register("cobblestone", 0);
    public static final Block OAK_PLANKS = register("oak_planks", 0);
    public static final Block OAK_DOOR = register("oak_door", Block.PARTIAL);
    public static final Block BEDROCK = register("bedrock", Block.FIXED);
    public static final Block WATER = register("water", Block.OPEN | Block.REPLACEABLE, Fluids.WATER);
    public static final Block LAVA = register("lava", Block.OPEN | Block.REPLACEABLE, Fluids.LAVA);
    public static final Block OBSIDIAN = register("obsidian", 0);
    public static final Block GRAVEL = register("gravel", 0);
    public static final Block OAK_LOG = register("oak_log", 0);
    public static final Block SANDSTONE = register("sandstone", 0);
    public static final Block RED_SANDSTONE = register("red_sandstone", 0);
    public static final Block CLAY = register("clay", 0);
    public static final Block ICE = register("ice", 0);
    public static final Block SNOW_BLOCK = register("snow_block", 0);
    public static final Block PACKED_ICE = register("packed_ice", 0);
    public static final Block END_PORTAL = register("end_portal", Block.OPEN | Block.ENTITY | Block.FIXED);
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", Block.PARTIAL | Block.FIXED);
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", Block.PARTIAL);
    public static final Block BARRIER = register("barrier", Block.FIXED);
    public static final Block LANTERN = register("lantern", Block.PARTIAL);
    public static final Block DIRT_PATH = register("dirt_path", Block.PARTIAL);
    public static final Block STRUCTURE_BLOCK = register("structure_block", Block.ENTITY | Block.FIXED);
    public static final Block TUFF = register("tuff", 0);
    public static final Block CALCITE = register("calcite", 0);
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block", 0);
    public static final Block RAW_COPPER_BLOCK = register("raw_copper_block", 0);
    public static final Block MOSS_BLOCK = register("moss_block", 0);
    public static final Block MUD = register("mud", 0);
    public static final Block STONE_BRICKS = register("stone_bricks", 0);
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", 0);
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", 0);
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", Block.PARTIAL);
    public static final Block POLISHED_ANDESITE = register("polished_andesite", 0);
    public static final Block IRON_BARS = register("iron_bars", Block.PARTIAL);
    public static final Block LEVER = register("lever", Block.OPEN | Block.PARTIAL);
    public static final Block OAK_LEAVES = register("oak_leaves", Block.PARTIAL);
    public static final Block DARK_OAK_LOG = register("dark_oak_log", 0);
    public static final Block SPRUCE_PLANKS = register("spruce_planks", 0);
    public static final Block OAK_FENCE = register("oak_fence", Block.PARTIAL);
    public static final Block HAY_BLOCK = register("hay_block", 0);
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", 0);
    public static final Block COAL_ORE = register("coal_ore", 0);
    public static final Block MAGMA_BLOCK = register("magma_block", 0);
    public static final Block FIRE = register("fire", Block.OPEN | Block.REPLACEABLE);
    public static final Block POWDER_SNOW = register("powder_snow", Block.OPEN);
    public static final Block SPAWNER = register("spawner", Block.ENTITY | Block.PARTIAL);
    public static final Block TRIAL_SPAWNER = register("trial_spawner", Block.ENTITY | Block.PARTIAL);
    public static final Block JIGSAW = register("jigsaw", Block.ENTITY | Block.FIXED);

    private Blocks() {
    }

    private static Block register(String id, int traits) {
        return register(id, traits, Fluids.EMPTY);
    }

    private static Block register(String id, int traits, Fluid fluid) {
        return BY_ID.computeIfAbsent(id, key -> new Block(traits, fluid));
    }

    public static void bootstrap() {
        // The woods a campaign template's oak planks and doors may be swapped for (those not named above).
        for (String wood : new String[]{"spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"}) {
            BY_ID.putIfAbsent(wood + "_planks", new Block(0));
            BY_ID.putIfAbsent(wood + "_door", new Block(Block.PARTIAL));
        }
        BY_ID.forEach((id, block) -> Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block));
        BuiltInRegistries.BLOCK.bindTag(BlockTags.DIRT, DIRT, GRASS_BLOCK, MOSS_BLOCK, MUD);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.BASE_STONE_OVERWORLD, STONE, TUFF);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.LOGS, OAK_LOG, DARK_OAK_LOG);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.LEAVES, OAK_LEAVES);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.WOODEN_FENCES, OAK_FENCE);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.MINEABLE_WITH_AXE, OAK_LOG, DARK_OAK_LOG, OAK_PLANKS, OAK_FENCE);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.MINEABLE_WITH_PICKAXE, STONE, COBBLESTONE, COAL_ORE, STONE_BRICKS);
        BuiltInRegistries.BLOCK.bindTag(BlockTags.MINEABLE_WITH_SHOVEL, DIRT, GRASS_BLOCK, GRAVEL, MUD);
    }
}
