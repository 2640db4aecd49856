// Stand-in for Minecraft's Items: the vanilla items npcplus names, plus the plain vanilla items its jobs and
// tests use, registered at bootstrap.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item DIAMOND = register("diamond");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item EMERALD = register("emerald");
    public static final Item BREAD = register("bread");
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item COAL = register("coal");
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(new Item.Properties().stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(new Item.Properties().stacksTo(1)));
    public static final Item POWDER_SNOW_BUCKET = register("powder_snow_bucket", new Item(new Item.Properties().stacksTo(1)));
    /**
     * Flint and steel has no durability here, so isDamageableItem is false and hurtAndBreak does
     * nothing; in Minecraft it wears out after 64 uses.
     */
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().stacksTo(1)));
    public static final Item FIRE_CHARGE = register("fire_charge");
    public static final Item LEVER = block("lever", Blocks.LEVER);
    public static final Item STICK = register("stick");
    public static final Item LEATHER = register("leather");
    public static final Item CARROT = register("carrot");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item PAPER = register("paper");
    public static final Item POPPY = register("poppy");
    public static final Item COMPASS = register("compass");
    public static final Item PUMPKIN_PIE = register("pumpkin_pie");
    /**
     * The mace is not damageable here, unlike Minecraft's.
     */
    public static final Item MACE = register("mace", new Item(new Item.Properties().stacksTo(1)));
    public static final Item FILLED_MAP = register("filled_map", new MapItem(new Item.Properties()));
    public static final Item WRITTEN_BOOK = register("written_book", new Item(new Item.Properties().stacksTo(16)));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(6.0F, new Item.Properties().durability(250)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(6.0F, new Item.Properties().durability(250)));
    public static final Item IRON_SHOVEL = register("iron_shovel", new ShovelItem(6.0F, new Item.Properties().durability(250)));
    /**
     * This is a plain item here, with no durability and no tilling, unlike Minecraft's hoe.
     */
    public static final Item WOODEN_HOE = register("wooden_hoe", new Item(new Item.Properties().stacksTo(1)));

    static {
        for (String material : new String[] {"leather", "iron", "diamond", "netherite"}) {
            for (String piece : new String[] {"helmet", "chestplate", "leggings", "boots"}) {
                // Armour pieces carry no durability or equipment slot here, unlike Minecraft's.
                register(material + "_" + piece, new Item(new Item.Properties().stacksTo(1)));
            }
        }
        for (String id : new String[] {"blaze_rod", "ancient_debris", "totem_of_undying", "dragon_egg", "cooked_beef", "golden_carrot",
                "experience_bottle", "lead", "blue_ice", "netherite_scrap"}) {
            register(id);
        }
        for (String id : new String[] {"chest", "raw_iron", "netherite_ingot", "netherite_upgrade_smithing_template",
                "coast_armor_trim_smithing_template"}) {
            register(id);
        }
    }

    private Items() {
    }

    public static void bootstrap() {
    }

    private static Item register(String id) {
        return register(id, new Item(new Item.Properties()));
    }

    private static Item block(String id, net.minecraft.world.level.block.Block block) {
        return register(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
