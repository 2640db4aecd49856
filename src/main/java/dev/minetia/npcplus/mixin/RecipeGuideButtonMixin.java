/*
 * In init of the inventory, crafting and furnace screens, each ImageButton construction is
 * redirected to RecipeGuideClient.button. That method receives the original position, size,
 * sprites and click action, and the screen uses whatever it returns.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.client.ui.RecipeGuideClient;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** The recipe-book button of these screens comes from RecipeGuideClient.button. */
@Mixin(value = {InventoryScreen.class, CraftingScreen.class, AbstractFurnaceScreen.class}, remap = false)
public abstract class RecipeGuideButtonMixin {
    // Matches every ImageButton construction in init, so the handler's parameters must line up
    // with that constructor's arguments.
    @Redirect(method = "init()V", at = @At(value = "NEW", target = "net/minecraft/client/gui/components/ImageButton"))
    private ImageButton npcplus$guideButton(int x, int y, int w, int h, WidgetSprites sprites, Button.OnPress vanilla) {
        // The vanilla click action is handed on unchanged.
        return RecipeGuideClient.button(x, y, w, h, sprites, vanilla);
    }
}
