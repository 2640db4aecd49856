/*
 * Builds a searchable snapshot of the recipes the client's connection knows, then filters it for
 * the guide screen. load sorts each recipe into smithing, cooking, stonecutting or 3x3-fitting
 * crafting. It gives each one a grid size, station label and note, and skips every other recipe.
 * It keeps the entries in an unmodifiable list ordered by folded output name, then id. filter
 * narrows that list by kind, by a query checked through RecipeGuideSearch.matches against strings
 * folded at load time, and optionally by an ingredient stack.
 */
package dev.minetia.npcplus.client.ui;

import com.mojang.logging.LogUtils;

import dev.minetia.npcplus.mixin.SmithingRecipeAccess;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingTrimRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;

final class RecipeGuideIndex {
    private final List<Entry> entries;

    /**
     * ALL is only a filter value and load never assigns it; next cycles in declaration order and
     * wraps, so STONECUTTING (ordinal 4) goes to (4+1)%5 = 0, ALL.
     */
    enum Kind {
        ALL("Todo"), CRAFTING("Crafteo"), COOKING("Cocción"),
        SMITHING("Herrería"), STONECUTTING("Piedra");

        final String label;

        Kind(String label) {
            this.label = label;
        }

        Kind next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /**
     * indexed and namespace are stored already folded, so a search only folds the query; gridWidth
     * by gridHeight is the shape the ingredients are laid out in.
     */
    record Entry(
            String id,
            ItemStack output,
            List<Ingredient> ingredients,
            int gridWidth,
            int gridHeight,
            Kind kind,
            String station,
            String note,
            String indexed,
            String namespace
    ) {}

    private RecipeGuideIndex(List<Entry> entries) {
        // The copy is unmodifiable, so neither the builder list in load nor callers can change the
        // index afterwards.
        this.entries = List.copyOf(entries);
    }

    static RecipeGuideIndex load(Minecraft mc) {
        var list = new ArrayList<Entry>();

        // Both are needed later: the connection holds the recipe manager and the level supplies
        // registry access for results, so without them the index is empty.
        if (mc.getConnection() == null || mc.level == null) {
            return new RecipeGuideIndex(list);
        }

        for (RecipeHolder<?> holder : mc.getConnection().getRecipeManager().getRecipes()) {
            try {
                Recipe<?> recipe = holder.value();
                Kind kind;
                String station;
                String note = "";
                int w = 1;
                int h = 1;

                List<Ingredient> ingredients;

                // A smithing recipe also needs the accessor interface to expose its three inputs;
                // one that lacks it falls through to the later checks.
                if (recipe instanceof SmithingRecipe
                        && recipe instanceof SmithingRecipeAccess access) {
                    kind = Kind.SMITHING;
                    station = "Mesa de herrería";
                    // h stays 1, so smithing is shown as one row of three slots.
                    w = 3;

                    // Plantilla, base y adición en el orden de la mesa de herrería.
                    ingredients = List.of(
                            access.npcplus$template(),
                            access.npcplus$base(),
                            access.npcplus$addition()
                    );

                    if (recipe instanceof SmithingTrimRecipe) {
                        note = "El adorno conserva tu armadura. El resultado mostrado es un ejemplo.";
                    }

                } else if (recipe instanceof AbstractCookingRecipe cr) {
                    kind = Kind.COOKING;
                    // Recipe types not named here, such as plain smelting, get the furnace label.
                    station = recipe.getType() == RecipeType.BLASTING ? "Alto horno"
                            : recipe.getType() == RecipeType.SMOKING ? "Ahumador"
                            : recipe.getType() == RecipeType.CAMPFIRE_COOKING ? "Hoguera" : "Horno";
                    // Cooking time is in ticks, 20 per second, so 200 ticks with 0.1 experience
                    // reads "10.0 s · 0.10 experiencia"; Locale.ROOT keeps the dot separator.
                    note = String.format(Locale.ROOT, "%.1f s · %.2f experiencia",
                            cr.getCookingTime() / 20.0D, cr.getExperience());
                    ingredients = List.copyOf(recipe.getIngredients());

                } else if (recipe instanceof StonecutterRecipe) {
                    kind = Kind.STONECUTTING;
                    station = "Cortapiedras";
                    ingredients = List.copyOf(recipe.getIngredients());

                } else if (recipe instanceof CraftingRecipe && !recipe.isSpecial()
                        && recipe.canCraftInDimensions(3, 3)) {
                    kind = Kind.CRAFTING;
                    station = "Mesa de trabajo";
                    ingredients = List.copyOf(recipe.getIngredients());

                    if (recipe instanceof ShapedRecipe shaped) {
                        w = shaped.getWidth();
                        h = shaped.getHeight();
                    } else {
                        // Shapeless recipes are laid out three per row with the row count rounded
                        // up: 4 ingredients give w=3 and h=(4+2)/3=2, and 1 ingredient gives 1x1.
                        w = Math.min(3, ingredients.size());
                        h = (ingredients.size() + 2) / 3;
                        note = "Sin forma: puedes cambiar el orden de los ingredientes.";
                    }

                } else {
                    continue;
                }

                ItemStack result = recipe.getResultItem(mc.level.registryAccess());

                // This guard applies to every kind and drops recipes with no shown result, no
                // inputs, more inputs than a 3x3 grid holds, or an empty shape.
                if (result.isEmpty() || ingredients.isEmpty() || ingredients.size() > 9
                        || w < 1 || h < 1) {
                    continue;
                }

                String outputId = BuiltInRegistries.ITEM.getKey(result.getItem()).toString();
                // Both the recipe's namespace and the output item's namespace go in, so an "@"
                // token can match either one.
                String namespace = RecipeGuideSearch.fold(holder.id().getNamespace() + " "
                        + BuiltInRegistries.ITEM.getKey(result.getItem()).getNamespace());
                // Name, item id, recipe id and station all go into one folded string, so a plain
                // token can hit any of them regardless of case or accents.
                String indexed = RecipeGuideSearch.fold(result.getHoverName().getString()
                        + " " + outputId
                        + " " + holder.id()
                        + " " + station);

                list.add(new Entry(
                        holder.id().toString(),
                        result.copy(),
                        ingredients,
                        w,
                        h,
                        kind,
                        station,
                        note,
                        indexed,
                        namespace
                ));

            } catch (RuntimeException | LinkageError ex) {
                // Una receta que falla no impide indexar las demás.
                LogUtils.getLogger().debug(
                        "[NPCPlus] Receta sin vista compatible: {}",
                        holder.id(),
                        ex
                );
            }
        }

        // Sorting by folded name puts accented names among unaccented ones, and the id breaks ties
        // so the order is the same on every load.
        list.sort(Comparator
                .comparing((Entry e) -> RecipeGuideSearch.fold(
                        e.output().getHoverName().getString()))
                .thenComparing(Entry::id));

        return new RecipeGuideIndex(list);
    }

    /**
     * ALL skips the kind test and an empty usedIngredient skips the ingredient test; otherwise an
     * entry stays if any of its ingredients accepts the stack. The result keeps the sorted order
     * and cannot be modified.
     */
    List<Entry> filter(String query, Kind kind, ItemStack usedIngredient) {
        return entries.stream()
                .filter(e -> (kind == Kind.ALL || e.kind() == kind)
                        && RecipeGuideSearch.matches(e.indexed(), e.namespace(), query))
                .filter(e -> usedIngredient.isEmpty() || e.ingredients().stream()
                        .anyMatch(i -> i.test(usedIngredient)))
                .toList();
    }
}
