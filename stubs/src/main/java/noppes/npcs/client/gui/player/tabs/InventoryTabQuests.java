// Stand-in for CustomNPCs' InventoryTabQuests: the inventory tab that opens the quest log; only what npcplus
// calls.
package noppes.npcs.client.gui.player.tabs;

import net.minecraft.client.Minecraft;
import noppes.npcs.client.gui.player.GuiQuestLog;

public class InventoryTabQuests {
    public void onTabClicked() {
        Minecraft.getInstance().setScreen(new GuiQuestLog(Minecraft.getInstance().player));
    }
}
