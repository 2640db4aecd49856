// Stand-in for CustomNPCs' DataInventory: the NPC's held items.
package noppes.npcs.entity.data;

import net.minecraft.world.item.ItemStack;
import noppes.npcs.api.item.IItemStack;

public class DataInventory {
    public ItemStack weapon = ItemStack.EMPTY;

    public void setRightHand(IItemStack stack) {
        weapon = stack == null ? ItemStack.EMPTY : stack.getMCItemStack();
    }
}
