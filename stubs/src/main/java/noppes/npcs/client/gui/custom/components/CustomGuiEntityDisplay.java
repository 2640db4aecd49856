// Stand-in for CustomNPCs' CustomGuiEntityDisplay: entities are not drawn here; only what npcplus calls.
package noppes.npcs.client.gui.custom.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class CustomGuiEntityDisplay {
    public static void drawEntity(GuiGraphics g, LivingEntity entity, int x, int y, float zoom, int rotation,
            int mouseX, int mouseY, float yaw, float pitch, boolean follow) {
    }
}
