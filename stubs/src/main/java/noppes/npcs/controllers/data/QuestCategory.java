// Stand-in for CustomNPCs' QuestCategory: a titled group of quests; only what npcplus calls.
package noppes.npcs.controllers.data;

import java.util.HashMap;

public class QuestCategory {
    public int id = -1;
    public String title = "";
    public final HashMap<Integer, Quest> quests = new HashMap<>();
}
