// Stand-in for Minecraft's RecipeManager: a handful of vanilla recipes (crafting, smelting, smithing) the host
// builds in, in place of the game's data packs; only what npcplus calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public RecipeManager() {
        Ingredient planks = Ingredient.of(item("oak_planks"));
        // Only oak_log makes planks here; Minecraft's recipe takes any item of the oak_logs tag.
        add("oak_planks", new ShapelessRecipe(List.of(Ingredient.of(item("oak_log"))), new ItemStack(item("oak_planks"), 4)));
        add("stick", new ShapedRecipe(1, 2, List.of(planks, planks), new ItemStack(item("stick"), 4)));
        add("chest", new ShapedRecipe(3, 3, List.of(planks, planks, planks, planks, Ingredient.EMPTY, planks, planks, planks, planks),
                new ItemStack(item("chest"))));
        add("iron_ingot_from_smelting_raw_iron", new SmeltingRecipe(Ingredient.of(item("raw_iron")), new ItemStack(item("iron_ingot")), 0.7F, 200));
        add("netherite_chestplate_smithing", new SmithingTransformRecipe(Ingredient.of(item("netherite_upgrade_smithing_template")),
                Ingredient.of(item("diamond_chestplate")), Ingredient.of(item("netherite_ingot")), new ItemStack(item("netherite_chestplate"))));
        // Only these two bases and two materials are accepted; Minecraft's trim recipe takes the
        // trimmable armour and trim material tags.
        add("coast_armor_trim_smithing_template_smithing_trim", new SmithingTrimRecipe(Ingredient.of(item("coast_armor_trim_smithing_template")),
                Ingredient.of(item("iron_chestplate"), item("diamond_chestplate")), Ingredient.of(item("emerald"), item("diamond"))));
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(id));
    }

    private void add(String id, Recipe<?> recipe) {
        recipes.add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace(id), recipe));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes;
    }
}
