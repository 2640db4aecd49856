// Stand-in for CustomNPCs' client events: the quest log key (L) opens the quest log, and the version check runs
// as the player joins a world. The host's loader registers it on the game bus, as the installed mod does.
package noppes.npcs.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import noppes.npcs.client.gui.player.GuiQuestLog;

public class ClientEventHandler {
    public static final KeyMapping QUEST_LOG = new KeyMapping("key.quest", InputConstants.Type.KEYSYM, 'L', "CustomNpcs");

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        while (QUEST_LOG.consumeClick()) if (mc.screen == null && mc.player != null) mc.setScreen(new GuiQuestLog(mc.player));
    }

    @SubscribeEvent
    public static void loggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        new VersionChecker().run();
    }
}
