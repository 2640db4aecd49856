// Stand-in for CustomNPCs' GuiNPCInterface2: the NPC editor's wide panel, drawn from two halves of its menu
// texture, for one NPC. Only what npcplus calls.
package noppes.npcs.client.gui.util;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;

public abstract class GuiNPCInterface2 extends GuiBasic {
    private static final ResourceLocation MENU = ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/gui/menubg.png");
    public final EntityNPCInterface npc;

    protected GuiNPCInterface2(EntityNPCInterface npc) {
        super(Component.literal("NPC"));
        this.npc = npc;
        imageWidth = 420;
        imageHeight = 200;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        g.blit(MENU, guiLeft, guiTop, 0, 0, 200, imageHeight);
        g.blit(MENU, guiLeft + 200, guiTop, 56, 0, imageWidth - 200, imageHeight);
        renderWidgets(g, mouseX, mouseY, partial);
    }
}
