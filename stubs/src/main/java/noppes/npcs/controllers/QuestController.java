// Stand-in for CustomNPCs' QuestController: the server's quests by id and their categories, kept as JSON
// files under <world>/customnpcs/quests/<category>/; only what npcplus calls.
package noppes.npcs.controllers;

import java.io.File;
import java.util.HashMap;

import host.Log;
import net.minecraft.core.HolderLookup;
import noppes.npcs.CustomNpcs;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestCategory;
import noppes.npcs.util.NBTJsonUtil;

public class QuestController {
    public static QuestController instance;

    public final HashMap<Integer, QuestCategory> categories = new HashMap<>();
    public final HashMap<Integer, Quest> quests = new HashMap<>();
    private int lastCategoryId;

    public void load() {
        for (File folder : CustomNpcs.files(CustomNpcs.getLevelSaveDirectory("quests"))) {
            if (!folder.isDirectory()) continue;
            QuestCategory category = new QuestCategory();
            category.title = folder.getName();
            category.id = ++lastCategoryId;
            categories.put(category.id, category);
            for (File file : CustomNpcs.files(folder)) {
                if (!file.getName().endsWith(".json")) continue;
                try {
                    Quest quest = new Quest(category);
                    quest.load(NBTJsonUtil.LoadFile(file));
                    category.quests.put(quest.id, quest);
                    quests.put(quest.id, quest);
                } catch (Exception e) {
                    Log.error("Could not load quest " + file, e);
                }
            }
        }
    }

    public void saveCategory(HolderLookup.Provider registries, QuestCategory category) {
        if (category.id < 0) category.id = ++lastCategoryId;
        categories.put(category.id, category);
        CustomNpcs.getLevelSaveDirectory("quests/" + category.title);
    }

    public void saveQuest(HolderLookup.Provider registries, QuestCategory category, Quest quest) {
        if (quest.id < 0) quest.id = quests.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        quest.questInterface.questId = quest.id;
        quest.category = category;
        category.quests.put(quest.id, quest);
        quests.put(quest.id, quest);
        File file = new File(CustomNpcs.getLevelSaveDirectory("quests/" + category.title), quest.id + ".json");
        try {
            NBTJsonUtil.SaveFile(file, quest.save());
        } catch (Exception e) {
            Log.error("Could not save quest " + file, e);
        }
    }
}
