// Stand-in for Minecraft's SmithingRecipe: a recipe of the smithing table.
package net.minecraft.world.item.crafting;

import java.util.List;

public interface SmithingRecipe extends Recipe<Object> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.SMITHING;
    }

    // The table's slots are not a grid: the game lists no ingredients for it.
    @Override
    default List<Ingredient> getIngredients() {
        return List.of();
    }
}
