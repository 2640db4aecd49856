/*
 * Adds two buttons along the bottom of the NPC display editor after it initialises: one opens the
 * help screen, the other opens PlusScreen for the NPC being edited.
 */
package dev.minetia.npcplus.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import noppes.npcs.client.gui.mainmenu.GuiNpcDisplay;

@EventBusSubscriber(modid = "npcplus", value = Dist.CLIENT)
public class ClientEvents {
    @SubscribeEvent
    public static void init(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof GuiNpcDisplay gui) {
            // Right-aligned offsets clamped to 4 keep the buttons on screen in narrow windows;
            // width 400 puts help at 118 to 240 and the second button at 246 to 396.
            int helpLeft = Math.max(4, gui.width - 282);
            int plusLeft = Math.max(4, gui.width - 154);
            int y = Math.max(4, gui.height - 24);
            event.addListener(Button.builder(Component.translatable("npcplus.help.button"), btn -> {
                // Saves the editor's current edits before replacing it, so they are not lost when
                // switching screens.
                gui.save();
                Minecraft.getInstance().setScreen(new SpanishHelpScreen(gui));
            }).bounds(helpLeft, y, 122, 20).build());
            event.addListener(Button.builder(Component.literal("Modelos y habilidades"), btn -> {
                gui.save();
                Minecraft.getInstance().setScreen(new PlusScreen(gui, gui.npc));
            }).bounds(plusLeft, y, 150, 20).build());
        }
    }
}
