// Stand-in for Minecraft's AxeItem: a damageable tool that mines the blocks of minecraft:mineable/axe.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class AxeItem extends DiggerItem {
    public AxeItem(float speed, Properties properties) {
        super(speed, BlockTags.MINEABLE_WITH_AXE, properties);
    }
}
