// Stand-in for Minecraft's ShovelItem: a damageable tool of that kind.
package net.minecraft.world.item;

public class ShovelItem extends Item {
    public ShovelItem(Properties properties) {
        super(properties);
    }
}
