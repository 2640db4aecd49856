// Stand-in for CustomNPCs' NoppesUtilServer: opening a dialog for a player, shown through the host's output;
// only what npcplus calls.
package noppes.npcs;

import java.util.TreeMap;

import host.Log;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityNPCInterface;

public class NoppesUtilServer {
    // The wand opens the NPC editor on the player's client at its display tab.
    public static void sendOpenGui(Player player, EntityNPCInterface npc) {
        net.minecraft.client.Minecraft.getInstance().setScreen(new noppes.npcs.client.gui.mainmenu.GuiNpcDisplay(npc));
    }

    public static void openDialog(Player player, EntityNPCInterface npc, Dialog dialog) {
        PlayerData.get(player).dialogId = dialog.id;
        if (dialog.quest >= 0 && PlayerQuestController.canQuestBeAccepted(player, dialog.quest))
            PlayerQuestController.addActiveQuest(QuestController.instance.quests.get(dialog.quest), player);
        Dialog shown = dialog.copy(player);
        String name = player.getScoreboardName();
        Log.message(name + " dialog", shown.title + ": " + shown.text);
        new TreeMap<>(shown.options).forEach((slot, option) -> Log.message(name + " option", slot + ": " + option.title));
    }
}
