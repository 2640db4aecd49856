// Stand-in for CustomNPCs' ItemNpcCloner: the editing tool of that name.
package noppes.npcs.items;

import net.minecraft.world.item.Item;

public class ItemNpcCloner extends Item {
    public ItemNpcCloner(Properties properties) {
        super(properties.stacksTo(1));
    }
}
