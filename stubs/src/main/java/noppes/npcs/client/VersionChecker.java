// Stand-in for CustomNPCs' VersionChecker: run as the player joins a world, it greets the player with the
// installed CustomNPCs version in chat. Only what npcplus names.
package noppes.npcs.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class VersionChecker implements Runnable {
    private static final String VERSION = "1.21.1";

    @Override
    public void run() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.displayClientMessage(Component.literal("CustomNPCs " + VERSION + " cargado"), false);
    }
}
