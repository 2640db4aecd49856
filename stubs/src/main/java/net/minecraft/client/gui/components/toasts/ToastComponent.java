// Stand-in for Minecraft's ToastComponent: the toasts in the corner of the screen, drawn with the HUD until their
// time is up.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
    final List<RecipeToast> toasts = new ArrayList<>();

    public void addToast(RecipeToast toast) {
        toasts.add(toast);
    }

    public void render(GuiGraphics g) {
        toasts.removeIf(toast -> !toast.render(g));
    }
}
