/*
 * Client-only handlers that show a pending chapter change from ClientCampaignData as an action-bar
 * message and wipe the cached campaign state on logout, so nothing carries over into the next
 * connection.
 */
package dev.minetia.npcplus.client;

import dev.minetia.npcplus.story.StoryChapters;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "npcplus", value = Dist.CLIENT)
public final class CampaignClientEvents {
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Returns before the chapter is taken, so a chapter queued while no player or level exists
        // stays pending until both are present.
        if (minecraft.player == null || minecraft.level == null) return;
        int chapter = ClientCampaignData.takeChapter();
        if (chapter >= 0) {
            minecraft.player.displayClientMessage(Component.literal("Capítulo · " + StoryChapters.name(chapter)), true);
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientCampaignData.clear();
    }
}
