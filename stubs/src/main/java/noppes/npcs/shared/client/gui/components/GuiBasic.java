// Stand-in for CustomNPCs' GuiBasic: a screen with numbered buttons; the stand-in's screens open no sub-GUI.
// Only what npcplus calls.
package noppes.npcs.shared.client.gui.components;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class GuiBasic extends Screen {
    private final Map<Integer, GuiButtonNop> buttons = new HashMap<>();

    protected GuiBasic(Component title) {
        super(title);
    }

    public boolean hasSubGui() {
        return false;
    }

    public void addButton(GuiButtonNop button) {
        buttons.put(button.id, button);
        addRenderableWidget(button);
    }

    public GuiButtonNop getButton(int id) {
        return buttons.get(id);
    }

    public void buttonEvent(GuiButtonNop button) {
    }
}
