// Stand-in for Minecraft's RecipeToast: "New Recipes Unlocked!", shown for 100 frames; a recipe unlocked while one
// shows joins it.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.crafting.RecipeHolder;

public class RecipeToast {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();
    private int frames;

    public static void addOrUpdate(ToastComponent toasts, RecipeHolder<?> recipe) {
        if (toasts.toasts.isEmpty()) toasts.addToast(new RecipeToast());
        toasts.toasts.get(0).recipes.add(recipe);
    }

    boolean render(GuiGraphics g) {
        var font = Minecraft.getInstance().font;
        g.drawString(font, "New Recipes Unlocked!", 270, 7, 0x500050, false);
        g.drawString(font, "Check your recipe book (" + recipes.size() + ")", 270, 18, 0x000000, false);
        // Minecraft times this toast in milliseconds, about five seconds, not by frames drawn.
        return ++frames < 100;
    }
}
