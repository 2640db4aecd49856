// Stand-in for CustomNPCs' Quest: a quest, its completion rules and reward; only what npcplus calls.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.api.handler.data.IQuest;
import noppes.npcs.constants.EnumQuestCompletion;
import noppes.npcs.constants.EnumQuestRepeat;
import noppes.npcs.quests.QuestInterface;
import noppes.npcs.quests.QuestManual;

public class Quest implements IQuest {
    public int id = -1;
    public int type;
    public String title = "";
    public String logText = "";
    public String completeText = "";
    public String completerNpc = "";
    public EnumQuestCompletion completion = EnumQuestCompletion.Npc;
    public EnumQuestRepeat repeat = EnumQuestRepeat.NONE;
    public int nextQuestid = -1;
    public int rewardExp;
    public QuestCategory category;
    public QuestInterface questInterface = new QuestInterface();

    public Quest(QuestCategory category) {
        this.category = category;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getCompleteText() {
        return completeText;
    }

    public String getLogText() {
        return logText;
    }

    public String getNpcName() {
        return completerNpc;
    }

    public void setType(int type) {
        this.type = type;
        // Only type 5 gets its own interface, the manual one; every other type gets the plain one,
        // unlike CustomNPCs, which gives item, dialog, kill, location and area-kill quests their
        // own.
        questInterface = type == 5 ? new QuestManual() : new QuestInterface();
        questInterface.questId = id;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Id", id);
        tag.putInt("Type", type);
        tag.putString("Title", title);
        tag.putString("Text", logText);
        tag.putString("CompleteText", completeText);
        tag.putString("CompleterNpc", completerNpc);
        tag.putString("Completion", completion.name());
        tag.putString("Repeat", repeat.name());
        tag.putInt("NextQuestId", nextQuestid);
        tag.putInt("RewardExp", rewardExp);
        questInterface.save(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        id = tag.getInt("Id");
        setType(tag.getInt("Type"));
        title = tag.getString("Title");
        logText = tag.getString("Text");
        completeText = tag.getString("CompleteText");
        completerNpc = tag.getString("CompleterNpc");
        completion = EnumQuestCompletion.valueOf(tag.getString("Completion"));
        repeat = EnumQuestRepeat.valueOf(tag.getString("Repeat"));
        nextQuestid = tag.getInt("NextQuestId");
        rewardExp = tag.getInt("RewardExp");
        questInterface.load(tag);
    }
}
