// Stand-in for CustomNPCs' GuiTextureSelection: the skin picker, with the NPC previewed on its right. Only what
// npcplus calls.
package noppes.npcs.client.gui.select;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;

public class GuiTextureSelection extends GuiBasic {
    private final EntityNPCInterface npc;

    public GuiTextureSelection(EntityNPCInterface npc) {
        super(Component.literal("Texture"));
        this.npc = npc;
        imageWidth = 366;
        imageHeight = 226;
        background = ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/gui/menubg.png");
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        drawNpc(g, npc, 309, 150, 3f, 0);
    }
}
