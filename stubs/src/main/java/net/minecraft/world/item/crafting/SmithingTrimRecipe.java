// Stand-in for Minecraft's SmithingTrimRecipe: template, armour and material add a trim to the armour.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public class SmithingTrimRecipe implements SmithingRecipe {
    final Ingredient template;
    final Ingredient base;
    final Ingredient addition;

    public SmithingTrimRecipe(Ingredient template, Ingredient base, Ingredient addition) {
        this.template = template;
        this.base = base;
        this.addition = addition;
    }

    // The trimmed armour keeps its item, so the first armour the base accepts shows the result.
    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        ItemStack[] armour = base.getItems();
        return armour.length == 0 ? ItemStack.EMPTY : armour[0].copy();
    }
}
