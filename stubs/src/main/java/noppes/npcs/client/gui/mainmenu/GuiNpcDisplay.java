// Stand-in for CustomNPCs' GuiNpcDisplay: the NPC editor's display tab, with the NPC's name and the buttons that
// open the model editor and the skin selection; save() stores the name on the NPC. Only what npcplus calls.
package noppes.npcs.client.gui.mainmenu;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import noppes.npcs.client.gui.model.GuiCreationExtra;
import noppes.npcs.client.gui.select.GuiTextureSelection;
import noppes.npcs.client.gui.util.GuiNPCInterface2;
import noppes.npcs.entity.EntityNPCInterface;

public class GuiNpcDisplay extends GuiNPCInterface2 {
    private EditBox name;

    public GuiNpcDisplay(EntityNPCInterface npc) {
        super(npc);
    }

    @Override
    protected void init() {
        super.init();
        name = addRenderableWidget(new EditBox(font, guiLeft + 50, guiTop + 10, 200, 20, Component.literal("Name")));
        name.setMaxLength(64);
        name.setValue(npc.display.getName());
        addRenderableWidget(Button.builder(Component.literal("Model"), b -> minecraft.setScreen(new GuiCreationExtra(npc)))
                .bounds(guiLeft + 50, guiTop + 40, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Texture"), b -> minecraft.setScreen(new GuiTextureSelection(npc)))
                .bounds(guiLeft + 155, guiTop + 40, 100, 20).build());
    }

    public void save() {
        npc.display.setName(name.getValue());
    }
}
