// Stand-in for Minecraft's ClientPacketListener: the client's connection to the integrated server; only what
// npcplus calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.RecipeToast;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public class ClientPacketListener implements ICommonPacketListener {
    private final RecipeManager recipes;

    public ClientPacketListener(RecipeManager recipes) {
        this.recipes = recipes;
    }

    public RecipeManager getRecipeManager() {
        return recipes;
    }

    // Recipes the server unlocked for the player: each is announced by a toast.
    public void handleAddOrRemoveRecipes(Collection<RecipeHolder<?>> added) {
        for (RecipeHolder<?> recipe : added) RecipeToast.addOrUpdate(Minecraft.getInstance().getToasts(), recipe);
    }
}
