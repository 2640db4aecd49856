// Stand-in for Minecraft's AbstractContainerMenu: only what npcplus calls (there is no client to sync).
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public final java.util.List<Slot> slots = new java.util.ArrayList<>();

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public void broadcastChanges() {
    }
}
