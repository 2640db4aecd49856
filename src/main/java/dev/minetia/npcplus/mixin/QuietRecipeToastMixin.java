/*
 * Cancels the static RecipeToast.addOrUpdate before its body runs, so no recipe toast is ever
 * added to or updated in the client's ToastComponent.
 */
package dev.minetia.npcplus.mixin;

import net.minecraft.client.gui.components.toasts.RecipeToast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses all recipe toasts.
 */
@Mixin(value = RecipeToast.class, remap = false)
public abstract class QuietRecipeToastMixin {
    /**
     * The target is static, so the handler is static and takes the toast component and recipe
     * holder first. Both are unused because the call is always cancelled.
     */
    @Inject(method = "addOrUpdate(Lnet/minecraft/client/gui/components/toasts/ToastComponent;Lnet/minecraft/world/item/crafting/RecipeHolder;)V",
            at = @At("HEAD"), cancellable = true)
    private static void npcplus$quietRecipe(final ToastComponent toasts, final RecipeHolder<?> recipe, final CallbackInfo ci) {
        ci.cancel();
    }
}
