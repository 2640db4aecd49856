// Stand-in for CustomNPCs' IItemStack: a scripting wrapper around a stack.
package noppes.npcs.api.item;

import net.minecraft.world.item.ItemStack;

public interface IItemStack {
    ItemStack getMCItemStack();
}
