// Stand-in for CustomNPCs' InventoryTabVanilla: the inventory tab that goes back to the game's inventory; only
// what npcplus calls.
package noppes.npcs.client.gui.player.tabs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

public class InventoryTabVanilla {
    public void onTabClicked() {
        Minecraft.getInstance().setScreen(new InventoryScreen(Minecraft.getInstance().player));
    }
}
