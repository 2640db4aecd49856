// Stand-in for CustomNPCs' ItemNpcWand: the editing tool of that name.
package noppes.npcs.items;

import net.minecraft.world.item.Item;

public class ItemNpcWand extends Item {
    public ItemNpcWand(Properties properties) {
        super(properties.stacksTo(1));
    }
}
