// Stand-in for Minecraft's PickaxeItem: a damageable tool that mines the blocks of minecraft:mineable/pickaxe.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(float speed, Properties properties) {
        super(speed, BlockTags.MINEABLE_WITH_PICKAXE, properties);
    }
}
