// Stand-in for Minecraft's PistonStructureResolver: the line of blocks a piston would push (up to 12) or pull (one),
// and the replaceable one it would break; no sticky chains.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class PistonStructureResolver {
    private final Level level;
    private final BlockPos pistonPos;
    private final Direction direction;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction direction, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.direction = direction;
        this.extending = extending;
    }

    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        Direction push = extending ? direction : direction.getOpposite();
        BlockPos pos = extending ? pistonPos.relative(direction) : pistonPos.relative(direction).relative(direction);
        while (true) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) return true;
            if (state.getBlock().has(Block.FIXED) || state.hasBlockEntity()) return false;
            // Breaks replaceable blocks when extending and passes over them when pulling.
            // Minecraft goes by the block's push reaction instead, and resolve returns false when
            // it would pull a block it can only break.
            if (state.canBeReplaced()) {
                if (extending) toDestroy.add(pos);
                return true;
            }
            toPush.add(pos);
            if (toPush.size() > 12) return false;
            if (!extending) return true;
            pos = pos.relative(push);
        }
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }
}
