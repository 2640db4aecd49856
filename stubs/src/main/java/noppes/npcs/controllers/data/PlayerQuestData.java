// Stand-in for CustomNPCs' PlayerQuestData: a player's active and finished quests; only what npcplus calls.
package noppes.npcs.controllers.data;

import java.util.HashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import noppes.npcs.controllers.QuestController;

public class PlayerQuestData {
    public HashMap<Integer, QuestData> activeQuests = new HashMap<>();
    public HashMap<Integer, Long> finishedQuests = new HashMap<>();

    public void load(CompoundTag tag) {
        ListTag active = tag.getList("QuestActive", Tag.TAG_COMPOUND);
        for (int i = 0; i < active.size(); i++) {
            CompoundTag entry = active.getCompound(i);
            Quest quest = QuestController.instance == null ? null : QuestController.instance.quests.get(entry.getInt("Quest"));
            if (quest == null) continue;
            QuestData data = new QuestData(quest);
            data.extraData = entry.getCompound("Data");
            activeQuests.put(quest.id, data);
        }
        ListTag finished = tag.getList("QuestFinished", Tag.TAG_COMPOUND);
        for (int i = 0; i < finished.size(); i++) finishedQuests.put(finished.getCompound(i).getInt("Quest"), finished.getCompound(i).getLong("Date"));
    }

    public CompoundTag save() {
        ListTag active = new ListTag();
        activeQuests.forEach((id, data) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Quest", id);
            entry.put("Data", data.extraData);
            active.add(entry);
        });
        ListTag finished = new ListTag();
        finishedQuests.forEach((id, date) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Quest", id);
            entry.putLong("Date", date);
            finished.add(entry);
        });
        CompoundTag tag = new CompoundTag();
        tag.put("QuestActive", active);
        tag.put("QuestFinished", finished);
        return tag;
    }
}
