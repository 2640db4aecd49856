// Stand-in for Minecraft's CraftingRecipe: a recipe of the crafting grid.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<Object> {
    @Override
    default RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }
}
