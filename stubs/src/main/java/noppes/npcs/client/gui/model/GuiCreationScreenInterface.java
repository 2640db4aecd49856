// Stand-in for CustomNPCs' GuiCreationScreenInterface: a model editor page with the NPC previewed beside it
// (its model entity when it has one). Only what npcplus calls.
package noppes.npcs.client.gui.model;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;

public abstract class GuiCreationScreenInterface extends GuiBasic {
    public final EntityNPCInterface npc;
    public int xOffset;
    protected LivingEntity entity;

    protected GuiCreationScreenInterface(EntityNPCInterface npc) {
        super(Component.literal("Model"));
        this.npc = npc;
        imageWidth = 400;
        imageHeight = 240;
    }

    @Override
    protected void init() {
        super.init();
        LivingEntity model = npc instanceof EntityCustomNpc custom ? custom.modelData.getEntity(custom) : null;
        entity = model != null ? model : npc;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        drawNpc(g, npc, xOffset + 260, 200, 3f, 0);
    }
}
