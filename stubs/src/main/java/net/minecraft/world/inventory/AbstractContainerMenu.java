// Stand-in for Minecraft's AbstractContainerMenu: only what npcplus calls (there is no client to sync).
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public final java.util.List<Slot> slots = new java.util.ArrayList<>();

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    public int containerId;
    private net.minecraft.world.item.ItemStack carried = net.minecraft.world.item.ItemStack.EMPTY;

    public void setCarried(net.minecraft.world.item.ItemStack carried) {
        this.carried = carried;
    }

    public void broadcastChanges() {
    }

    public void removed(net.minecraft.world.entity.player.Player player) {
    }
}
