/*
 * Redirects each blit(ResourceLocation, x, y, u, v, width, height) call inside
 * RecipeBookComponent.render to ContainerTheme.recipeBackground, so the texture is never drawn
 * there.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.client.ui.ContainerTheme;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Draws the recipe book's backdrop with the story theme instead of its texture. */
@Mixin(value = RecipeBookComponent.class, remap = false)
public abstract class RecipeBookThemeMixin {
    @Redirect(method = "render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIIIII)V"))
    private void npcplus$background(GuiGraphics g, ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        // The texture and its u, v offsets are dropped; only the rectangle on screen is kept.
        ContainerTheme.recipeBackground(g, x, y, width, height);
    }
}
