// Stand-in for CustomNPCs' GuiFaction: the factions the player has points with; only what npcplus calls.
package noppes.npcs.client.gui.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.shared.client.gui.components.GuiBasic;

public class GuiFaction extends GuiBasic {
    public GuiFaction() {
        super(Component.literal("Factions"));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        int y = 10;
        for (var entry : PlayerData.get(Minecraft.getInstance().player).factionData.factionData.entrySet()) {
            Faction faction = FactionController.instance.getFaction(entry.getKey());
            if (faction != null) g.drawString(font, faction.name + ": " + entry.getValue(), 10, y += 12, 0xFFFFFF);
        }
    }
}
