// Stand-in for Minecraft's InventoryScreen: the player's inventory with the recipe book and its button.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    public InventoryScreen(Player player) {
        // Minecraft passes the player's own inventoryMenu and a translated title; this stub builds
        // a new menu with a fixed English title.
        super(new InventoryMenu(player.getInventory()), player.getInventory(), Component.literal("Crafting"));
    }

    @Override
    protected void init() {
        super.init();
        recipeBookComponent.init(width, height, minecraft, width < 379, menu);
        addRenderableWidget(new ImageButton(leftPos + 104, height / 2 - 22, 20, 18, RecipeBookComponent.RECIPE_BUTTON_SPRITES,
                button -> recipeBookComponent.toggleVisibility()));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        recipeBookComponent.render(g, mouseX, mouseY, partial);
    }
}
