// Stand-in for Minecraft's CraftingScreen: the crafting table's screen with the recipe book and its button.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.RecipeBookMenu;

public class CraftingScreen extends AbstractContainerScreen<RecipeBookMenu<?, ?>> {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    public CraftingScreen(RecipeBookMenu<?, ?> menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        recipeBookComponent.init(width, height, minecraft, width < 379, menu);
        // The button only toggles the book; Minecraft also moves the panel and button aside while
        // the book is open.
        addRenderableWidget(new ImageButton(leftPos + 5, height / 2 - 49, 20, 18, RecipeBookComponent.RECIPE_BUTTON_SPRITES,
                button -> recipeBookComponent.toggleVisibility()));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        recipeBookComponent.render(g, mouseX, mouseY, partial);
    }
}
