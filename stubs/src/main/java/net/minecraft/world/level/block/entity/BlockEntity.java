// Stand-in for Minecraft's BlockEntity: the data holder the level keeps for a block that carries one.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos worldPosition;
    private final BlockState blockState;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    private net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();

    public void loadWithComponents(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        data = tag.copy();
    }

    public void setChanged() {
    }
}
