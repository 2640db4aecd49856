// Stand-in for CustomNPCs' NpcAPI: only wrapping a stack for the scripting API.
package noppes.npcs.api;

import net.minecraft.world.item.ItemStack;
import noppes.npcs.api.item.IItemStack;

public class NpcAPI {
    private static final NpcAPI INSTANCE = new NpcAPI();

    public static NpcAPI Instance() {
        return INSTANCE;
    }

    public IItemStack getIItemStack(ItemStack stack) {
        return () -> stack;
    }
}
