// Stand-in for CustomNPCs' ItemNpcScripter: the editing tool of that name.
package noppes.npcs.items;

import net.minecraft.world.item.Item;

public class ItemNpcScripter extends Item {
    public ItemNpcScripter(Properties properties) {
        super(properties.stacksTo(1));
    }
}
