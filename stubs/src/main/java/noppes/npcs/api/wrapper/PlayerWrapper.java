// Stand-in for CustomNPCs' PlayerWrapper: the scripting API's player; only what npcplus calls.
package noppes.npcs.api.wrapper;

import net.minecraft.server.level.ServerPlayer;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.Quest;

public class PlayerWrapper {
    private final ServerPlayer player;

    public PlayerWrapper(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getMCEntity() {
        return player;
    }

    public void startQuest(int id) {
        Quest quest = QuestController.instance == null ? null : QuestController.instance.quests.get(id);
        if (quest != null && PlayerQuestController.canQuestBeAccepted(player, id)) PlayerQuestController.addActiveQuest(quest, player);
    }
}
