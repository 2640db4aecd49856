/*
 * Generates getters for the template, base and addition ingredient fields on both vanilla smithing
 * recipe classes, so either recipe can be cast to this one interface. Each named field must exist
 * on both targets, since the interface is applied to each.
 */
package dev.minetia.npcplus.mixin;

import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.crafting.SmithingTrimRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the ingredients of vanilla smithing recipes. */
@Mixin(value = {SmithingTransformRecipe.class, SmithingTrimRecipe.class}, remap = false)
public interface SmithingRecipeAccess {
    @Accessor("template") Ingredient npcplus$template();
    @Accessor("base") Ingredient npcplus$base();

    @Accessor("addition") Ingredient npcplus$addition();
}
