// Stand-in for Minecraft's AbstractFurnaceScreen: a furnace's screen with the recipe book and its button.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.RecipeBookMenu;

public abstract class AbstractFurnaceScreen<T extends RecipeBookMenu<?, ?>> extends AbstractContainerScreen<T> {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    protected AbstractFurnaceScreen(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        recipeBookComponent.init(width, height, minecraft, width < 379, menu);
        // Pressing it only toggles the book; Minecraft also shifts the screen and this button
        // beside the open book.
        addRenderableWidget(new ImageButton(leftPos + 20, height / 2 - 49, 20, 18, RecipeBookComponent.RECIPE_BUTTON_SPRITES,
                button -> recipeBookComponent.toggleVisibility()));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        recipeBookComponent.render(g, mouseX, mouseY, partial);
    }
}
