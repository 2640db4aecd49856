// Stand-in for CustomNPCs' QuestData: a player's active quest and its progress data; only what npcplus calls.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;

public class QuestData {
    public Quest quest;
    public CompoundTag extraData = new CompoundTag();

    public QuestData(Quest quest) {
        this.quest = quest;
    }
}
