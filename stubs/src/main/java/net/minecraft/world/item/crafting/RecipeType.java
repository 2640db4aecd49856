// Stand-in for Minecraft's RecipeType: the station kinds, compared by identity; only what npcplus names.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>() {
    };
    RecipeType<AbstractCookingRecipe> SMELTING = new RecipeType<>() {
    };
    RecipeType<AbstractCookingRecipe> BLASTING = new RecipeType<>() {
    };
    RecipeType<AbstractCookingRecipe> SMOKING = new RecipeType<>() {
    };
    RecipeType<AbstractCookingRecipe> CAMPFIRE_COOKING = new RecipeType<>() {
    };
    RecipeType<StonecutterRecipe> STONECUTTING = new RecipeType<>() {
    };
    RecipeType<SmithingRecipe> SMITHING = new RecipeType<>() {
    };
}
