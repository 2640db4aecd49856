// Stand-in for CustomNPCs' GuiButtonNop: a numbered button that reports its clicks to its GuiBasic; only what
// npcplus calls.
package noppes.npcs.shared.client.gui.components;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class GuiButtonNop extends Button {
    public final int id;

    public GuiButtonNop(GuiBasic gui, int id, int x, int y, int width, int height, String label) {
        super(x, y, width, height, Component.translatable(label), button -> gui.buttonEvent((GuiButtonNop) button));
        this.id = id;
    }
}
