// Stand-in for Minecraft's SwordItem: a damageable tool of that kind.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Properties properties) {
        super(properties);
    }
}
