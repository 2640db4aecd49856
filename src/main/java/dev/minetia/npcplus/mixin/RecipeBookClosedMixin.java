/*
 * After the vanilla recipe book component initialises, it is hidden again whenever
 * RecipeGuideClient reports the guide as active. The visibility query and setter are shadowed from
 * the target class, so the hook uses the component's own state.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.client.ui.RecipeGuideClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.world.inventory.RecipeBookMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RecipeBookComponent.class, remap = false)
public abstract class RecipeBookClosedMixin {
    /** Closes the recipe book after init while the recipe guide is active. */
    @Inject(method = "init(IILnet/minecraft/client/Minecraft;ZLnet/minecraft/world/inventory/RecipeBookMenu;)V",
            at = @At("TAIL"))
    private void npcplus$compact(int left, int top, Minecraft minecraft, boolean offsetSearch,
                                 RecipeBookMenu<?, ?> menu, CallbackInfo callback) {
        // Runs at TAIL, so the hide happens after everything init sets up. The isVisible check
        // skips setVisible when the book is already hidden.
        if (RecipeGuideClient.active() && isVisible()) setVisible(false);
    }

    @Shadow
    public abstract boolean isVisible();

    /**
     * setVisible is protected in the target, so the shadow keeps that access level.
     */
    @Shadow
    protected abstract void setVisible(boolean visible);
}
