// Stand-in for CustomNPCs' PlayerQuestController: starting, finishing and listing a player's quests; only what
// npcplus calls.
package noppes.npcs.controllers;

import java.util.Vector;

import host.Log;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.constants.EnumQuestRepeat;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.PlayerQuestData;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestData;

public class PlayerQuestController {
    public static boolean canQuestBeAccepted(Player player, int id) {
        Quest quest = QuestController.instance == null ? null : QuestController.instance.quests.get(id);
        PlayerQuestData data = PlayerData.get(player).questData;
        // A finished quest is open again at once when its repeat is not NONE; CustomNPCs also has
        // daily and weekly repeats that wait from the finish time.
        return quest != null && !data.activeQuests.containsKey(id)
                && (!data.finishedQuests.containsKey(id) || quest.repeat != EnumQuestRepeat.NONE);
    }

    public static void addActiveQuest(Quest quest, Player player) {
        PlayerData data = PlayerData.get(player);
        data.questData.activeQuests.put(quest.id, new QuestData(quest));
        data.updateClient = true;
        Log.message(player.getScoreboardName() + " quest", "Started: " + quest.title);
    }

    public static void setQuestFinished(Quest quest, Player player) {
        PlayerData data = PlayerData.get(player);
        data.questData.activeQuests.remove(quest.id);
        data.questData.finishedQuests.put(quest.id, System.currentTimeMillis());
        data.updateClient = true;
        Log.message(player.getScoreboardName() + " quest", "Completed: " + quest.title);
    }

    public static Vector<Quest> getActiveQuests(Player player) {
        Vector<Quest> quests = new Vector<>();
        for (QuestData data : PlayerData.get(player).questData.activeQuests.values()) quests.add(data.quest);
        return quests;
    }
}
