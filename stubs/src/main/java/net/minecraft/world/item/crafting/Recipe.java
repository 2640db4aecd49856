// Stand-in for Minecraft's Recipe: what a recipe makes, from what, at which station; only what npcplus calls.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T> {
    ItemStack getResultItem(HolderLookup.Provider registries);

    List<Ingredient> getIngredients();

    RecipeType<?> getType();

    default boolean isSpecial() {
        return false;
    }

    default boolean canCraftInDimensions(int width, int height) {
        return true;
    }
}
