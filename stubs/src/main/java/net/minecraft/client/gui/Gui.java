// Stand-in for Minecraft's Gui: the HUD's chat (the last ten lines) and action-bar message (shown for 60 ticks),
// each drawn as a layer that a RenderGuiLayerEvent.Pre may skip. Only what npcplus needs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final List<String> chat = new ArrayList<>();
    private String overlayMessage = "";
    private int overlayTime;

    public void setOverlayMessage(Component message) {
        overlayMessage = message.getString();
        overlayTime = 60;
    }

    public void addChatMessage(Component message) {
        chat.add(message.getString());
        if (chat.size() > 10) chat.remove(0);
    }

    public void tick() {
        if (overlayTime > 0) overlayTime--;
    }

    public void render(GuiGraphics g, Font font, int width, int height) {
        if (!skipped(g, VanillaGuiLayers.CHAT))
            for (int i = 0; i < chat.size(); i++) g.drawString(font, chat.get(i), 2, height - 40 - (chat.size() - i) * 9, 0xFFFFFF);
        if (overlayTime > 0 && !skipped(g, VanillaGuiLayers.OVERLAY_MESSAGE))
            g.drawCenteredString(font, overlayMessage, width / 2, height - 68, 0xFFFFFF);
    }

    private static boolean skipped(GuiGraphics g, ResourceLocation layer) {
        return NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, layer)).isCanceled();
    }
}
