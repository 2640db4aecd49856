// Stand-in for CustomNPCs' GuiCreationExtra: the model editor's page of the previewed entity's own data, listed
// by name. Only what npcplus calls.
package noppes.npcs.client.gui.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.entity.EntityNPCInterface;

public class GuiCreationExtra extends GuiCreationScreenInterface {
    private Map<String, String> data = Map.of();

    public GuiCreationExtra(EntityNPCInterface npc) {
        super(npc);
    }

    @Override
    protected void init() {
        super.init();
        data = getData(entity);
    }

    private Map<String, String> getData(LivingEntity entity) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Entity", entity.getEncodeId());
        return map;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        int y = guiTop + 40;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            g.drawString(font, entry.getKey() + ": " + entry.getValue(), guiLeft + 10, y, 0xFFFFFFFF, false);
            y += 12;
        }
    }
}
