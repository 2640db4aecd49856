// Stand-in for Minecraft's PickaxeItem: a damageable tool of that kind.
package net.minecraft.world.item;

public class PickaxeItem extends Item {
    public PickaxeItem(Properties properties) {
        super(properties);
    }
}
