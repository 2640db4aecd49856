// Stand-in for CustomNPCs' QuestInterface: a quest type's objectives; the plain one never completes.
package noppes.npcs.quests;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.api.handler.data.IQuestObjective;

public class QuestInterface {
    public int questId;

    public boolean isCompleted(Player player) {
        return false;
    }

    public IQuestObjective[] getObjectives(Player player) {
        return new IQuestObjective[0];
    }

    public void handleComplete(Player player) {
    }

    public void load(CompoundTag tag) {
    }

    public void save(CompoundTag tag) {
    }
}
