// Stand-in for CustomNPCs' QuestManual: goals whose per-player progress is set by scripts; only what npcplus
// calls.
package noppes.npcs.quests;

import java.util.HashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.api.handler.data.IQuestObjective;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.QuestData;

public class QuestManual extends QuestInterface {
    public HashMap<String, Integer> manuals = new HashMap<>();

    public HashMap<String, Integer> getManual(QuestData data) {
        return read(data.extraData.getCompound("Manuals"));
    }

    public void setManual(QuestData data, HashMap<String, Integer> values) {
        data.extraData.put("Manuals", write(values));
    }

    @Override
    public boolean isCompleted(Player player) {
        QuestData data = PlayerData.get(player).questData.activeQuests.get(questId);
        HashMap<String, Integer> done = data == null ? null : getManual(data);
        return done != null && manuals.entrySet().stream().allMatch(e -> done.getOrDefault(e.getKey(), 0) >= e.getValue());
    }

    // One objective per goal: "<goal>: done/needed".
    @Override
    public IQuestObjective[] getObjectives(Player player) {
        QuestData data = PlayerData.get(player).questData.activeQuests.get(questId);
        HashMap<String, Integer> done = data == null ? new HashMap<>() : getManual(data);
        return new java.util.TreeMap<>(manuals).entrySet().stream().map(goal -> new IQuestObjective() {
            private final int count = Math.min(goal.getValue(), done.getOrDefault(goal.getKey(), 0));

            @Override
            public boolean isCompleted() {
                return count >= goal.getValue();
            }

            @Override
            public Component getMCText() {
                return Component.literal(goal.getKey() + ": " + count + "/" + goal.getValue());
            }
        }).toArray(IQuestObjective[]::new);
    }

    @Override
    public void handleComplete(Player player) {
    }

    @Override
    public void load(CompoundTag tag) {
        manuals = read(tag.getCompound("Manuals"));
    }

    @Override
    public void save(CompoundTag tag) {
        tag.put("Manuals", write(manuals));
    }

    private static HashMap<String, Integer> read(CompoundTag tag) {
        HashMap<String, Integer> map = new HashMap<>();
        for (String key : tag.getAllKeys()) map.put(key, tag.getInt(key));
        return map;
    }

    private static CompoundTag write(HashMap<String, Integer> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(tag::putInt);
        return tag;
    }
}
