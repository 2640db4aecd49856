// Stand-in for CustomNPCs' GuiWrapper: an NPC preview is not rasterised; the box it fills (its bounding box at
// 30 px per block times the zoom, feet at x,y of the panel) is recorded. Only what npcplus calls.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class GuiWrapper {
    public void drawNpc(GuiGraphics g, LivingEntity entity, int x, int y, float zoom, int rotation, int guiLeft, int guiTop) {
        int half = Math.round(entity.getBbWidth() * 15 * zoom);
        int height = Math.round(entity.getBbHeight() * 30 * zoom);
        g.shapes.add(new GuiGraphics.Shape("entity " + entity.getType(), guiLeft + x - half, guiTop + y - height,
                guiLeft + x + half, guiTop + y, 0));
    }
}
