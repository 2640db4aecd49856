// Stand-in for Minecraft's InventoryMenu: the player's armour, off-hand, main and hotbar slots where the
// inventory screen shows them (the 2x2 crafting grid is left out).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.crafting.CraftingRecipe;

public class InventoryMenu extends RecipeBookMenu<Object, CraftingRecipe> {
    public InventoryMenu(Inventory inventory) {
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        addSlot(new Slot(inventory, 40, 77, 62));
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, 8 + column * 18, 142));
    }
}
