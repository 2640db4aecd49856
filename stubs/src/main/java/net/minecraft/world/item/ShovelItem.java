// Stand-in for Minecraft's ShovelItem: a damageable tool that mines the blocks of minecraft:mineable/shovel.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class ShovelItem extends DiggerItem {
    public ShovelItem(float speed, Properties properties) {
        super(speed, BlockTags.MINEABLE_WITH_SHOVEL, properties);
    }
}
