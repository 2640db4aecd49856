// Stand-in for Minecraft's player Inventory: 36 main slots, 4 armour slots and the off hand, indexed as the
// game does; only what npcplus calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final ItemStack[] items = filled(36);
    public final ItemStack[] armor = filled(4);
    public final ItemStack[] offhand = filled(1);
    public int selected;

    private static ItemStack[] filled(int size) {
        ItemStack[] slots = new ItemStack[size];
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
        return slots;
    }

    public int getContainerSize() {
        return items.length + armor.length + offhand.length;
    }

    public ItemStack getItem(int slot) {
        if (slot < items.length) return items[slot];
        slot -= items.length;
        return slot < armor.length ? armor[slot] : offhand[slot - armor.length];
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.length) items[slot] = stack;
        else if (slot - items.length < armor.length) armor[slot - items.length] = stack;
        else offhand[slot - items.length - armor.length] = stack;
    }

    public ItemStack getSelected() {
        return items[selected];
    }

    /** Adds as much of the stack as fits, shrinking it by what was taken; true when all of it fit. */
    public boolean add(ItemStack stack) {
        // Tops up matching main slots in index order only, where the game tries the selected slot
        // and the off hand first; an empty stack gives true here but false in the game.
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            ItemStack slot = items[i];
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[i] = stack.copyWithCount(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    public boolean contains(java.util.function.Predicate<ItemStack> test) {
        for (ItemStack[] part : new ItemStack[][] {items, armor, offhand})
            for (ItemStack stack : part) if (!stack.isEmpty() && test.test(stack)) return true;
        return false;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.length; i++) if (items[i].isEmpty()) return i;
        return -1;
    }

    public void clearContent() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
        java.util.Arrays.fill(armor, ItemStack.EMPTY);
        java.util.Arrays.fill(offhand, ItemStack.EMPTY);
    }
}
