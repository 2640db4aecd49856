// Stand-in for Minecraft's AxeItem: a damageable tool of that kind.
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
