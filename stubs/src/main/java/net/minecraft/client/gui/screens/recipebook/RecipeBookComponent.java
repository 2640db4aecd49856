// Stand-in for Minecraft's RecipeBookComponent: the vanilla recipe book beside a container screen, open as the
// player's recipe book settings say; while open it lists the crafting recipes the client knows. Only what
// npcplus calls.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

public class RecipeBookComponent implements Renderable {
    public static final WidgetSprites RECIPE_BUTTON_SPRITES = new WidgetSprites(
            ResourceLocation.withDefaultNamespace("recipe_book/button"), ResourceLocation.withDefaultNamespace("recipe_book/button_highlighted"));
    private static final ResourceLocation RECIPE_BOOK_LOCATION = ResourceLocation.withDefaultNamespace("textures/gui/recipe_book.png");
    private Minecraft minecraft;
    private boolean visible;
    private int width;
    private int height;

    public void init(int width, int height, Minecraft minecraft, boolean widthTooNarrow, RecipeBookMenu<?, ?> menu) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        visible = minecraft.player.getRecipeBook().isOpen();
    }

    public boolean isVisible() {
        return visible;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
        // Minecraft keeps this per recipe book type and sends it to the server; this stub does
        // neither.
        minecraft.player.getRecipeBook().setOpen(visible);
    }

    public void toggleVisibility() {
        setVisible(!isVisible());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (!visible) return;
        g.blit(RECIPE_BOOK_LOCATION, (width - 147) / 2 - 86, (height - 166) / 2, 1, 1, 147, 166);
        int y = 20;
        g.drawString(minecraft.font, "Recipe Book", 4, 8, 0xFFFFFF, false);
        // Minecraft shows only unlocked recipes for the menu, as paged item buttons; this stub
        // names every known crafting recipe.
        for (RecipeHolder<?> holder : minecraft.getConnection().getRecipeManager().getRecipes()) {
            if (holder.value().getType() != RecipeType.CRAFTING) continue;
            g.drawString(minecraft.font, holder.value().getResultItem(minecraft.level.registryAccess()).getHoverName().getString(), 4, y, 0xFFFFFF, false);
            y += 10;
        }
    }
}
