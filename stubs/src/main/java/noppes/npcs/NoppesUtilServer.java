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
