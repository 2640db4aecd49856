// Stand-in for CustomNPCs' GuiDialogInteract: the dialog screen opened when a dialog is shown to the player; it
// keeps the dialog's text blocks and the options the player may pick, and sends the selected option to the
// server. Only what npcplus calls.
package noppes.npcs.client.gui.player;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.NoppesUtilServer;
import noppes.npcs.client.TextBlockClient;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;

public class GuiDialogInteract extends GuiBasic {
    public final Player player = Minecraft.getInstance().player;
    public final EntityNPCInterface npc;
    private Dialog dialog;
    private final List<TextBlockClient> lines = new ArrayList<>();
    private final List<Integer> options = new ArrayList<>();
    private int selected;

    public GuiDialogInteract(EntityNPCInterface npc, Dialog dialog) {
        super(Component.empty());
        this.npc = npc;
        appendDialog(dialog);
    }

    // A further dialog of the same conversation adds its text below the earlier ones.
    public void appendDialog(Dialog next) {
        dialog = next;
        lines.add(new TextBlockClient(npc == null ? next.title : npc.getName().getString(), next.text));
        options.clear();
        new TreeMap<>(next.options).forEach((slot, option) -> {
            if (option.isAvailable(player)) options.add(slot);
        });
        selected = 0;
    }

    public void grabMouse(boolean grab) {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        int y = 10;
        for (TextBlockClient block : lines) {
            for (Component line : block.lines) g.drawString(font, block.getName() + ": " + line.getString(), 10, y += 10, 0xFFFFFF);
        }
        for (int i = 0; i < options.size(); i++)
            g.drawString(font, (i == selected ? "> " : "") + dialog.options.get(options.get(i)).title, 20, y += 12, 0xFFFFFF);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        handleDialogSelection();
        return true;
    }

    // The selection is an option's slot on a wheel dialog, else its place in the list; a dialog without options
    // closes.
    private void handleDialogSelection() {
        if (options.isEmpty()) {
            onClose();
            return;
        }
        int slot = dialog.showWheel ? selected : selected >= 0 && selected < options.size() ? options.get(selected) : -1;
        DialogOption option = dialog.options.get(slot);
        if (option == null) return;
        ServerPlayer source = ((LocalPlayer) player).source();
        int id = dialog.id;
        source.getServer().execute(() -> NoppesUtilServer.dialogSelected(source, npc, id, slot));
    }
}
