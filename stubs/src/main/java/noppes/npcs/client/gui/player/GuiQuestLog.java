// Stand-in for CustomNPCs' GuiQuestLog: the player's active quests by category, opened with the quest log key;
// only what npcplus calls.
package noppes.npcs.client.gui.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.gui.components.GuiBasic;

public class GuiQuestLog extends GuiBasic {
    private final Player player;
    public final HashMap<String, List<Quest>> activeQuests = new HashMap<>();
    public Component selectedCategory = Component.empty();
    public Quest selectedQuest;

    public GuiQuestLog(Player player) {
        super(Component.literal("Quest Log"));
        this.player = player;
    }

    @Override
    protected void init() {
        activeQuests.clear();
        for (Quest quest : PlayerQuestController.getActiveQuests(player))
            activeQuests.computeIfAbsent(quest.category == null ? "" : quest.category.title, k -> new ArrayList<>()).add(quest);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Only plain category and quest titles are drawn, with no panel or widgets, unlike
        // CustomNPCs, whose quest log also shows a chosen quest's text.
        int y = 10;
        for (var entry : activeQuests.entrySet()) {
            g.drawString(font, entry.getKey(), 10, y += 12, 0xFFFFFF);
            for (Quest quest : entry.getValue()) g.drawString(font, quest.title, 20, y += 12, 0xFFFFFF);
        }
    }
}
