// Stand-in for CustomNPCs' InventoryTabFactions: the inventory tab that opens the faction screen; only what
// npcplus calls.
package noppes.npcs.client.gui.player.tabs;

import net.minecraft.client.Minecraft;
import noppes.npcs.client.gui.player.GuiFaction;

public class InventoryTabFactions {
    public void onTabClicked() {
        Minecraft.getInstance().setScreen(new GuiFaction());
    }
}
