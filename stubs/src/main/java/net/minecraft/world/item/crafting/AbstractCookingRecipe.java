// Stand-in for Minecraft's AbstractCookingRecipe: one input cooked into a result in a time, with experience.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/**
 * Holds no group or cooking category and cannot match or assemble an input, unlike the game's
 * recipe.
 */
public abstract class AbstractCookingRecipe implements Recipe<Object> {
    private final RecipeType<?> type;
    private final Ingredient ingredient;
    private final ItemStack result;
    private final float experience;
    private final int cookingTime;

    protected AbstractCookingRecipe(RecipeType<?> type, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.type = type;
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }

    @Override
    public List<Ingredient> getIngredients() {
        return List.of(ingredient);
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    public float getExperience() {
        return experience;
    }

    public int getCookingTime() {
        return cookingTime;
    }
}
