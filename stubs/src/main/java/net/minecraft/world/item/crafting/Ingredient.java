// Stand-in for Minecraft's Ingredient: the items that may fill one slot; only what npcplus calls.
package net.minecraft.world.item.crafting;

import java.util.Arrays;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public ItemStack[] getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.length == 0;
    }

    /**
     * Here EMPTY matches nothing; in Minecraft it matches an empty stack.
     */
    public boolean test(ItemStack stack) {
        for (ItemStack item : items) if (stack != null && stack.is(item.getItem())) return true;
        return false;
    }
}
