// Stand-in for Minecraft's AbstractContainerMenu: only what npcplus calls (there is no client to sync).
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
