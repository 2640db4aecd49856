// Stand-in for Minecraft's DiggerItem: a tool that mines the blocks of its tag faster, and is the right tool for
// their drops.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends Item {
    private final TagKey<Block> blocks;
    private final float speed;

    public DiggerItem(float speed, TagKey<Block> blocks, Properties properties) {
        super(properties);
        this.speed = speed;
        this.blocks = blocks;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return state.is(blocks);
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return state.is(blocks) ? speed : 1.0F;
    }
}
