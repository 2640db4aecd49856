// Stand-in for NeoForge's PistonEvent: only the pre-move event npcplus listens to.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PistonEvent extends BlockEvent {
    private final Level world;
    private final Direction direction;
    /**
     * No getter here, unlike NeoForge's getPistonMoveType; it only picks extend or retract for
     * getStructureHelper.
     */
    private final PistonMoveType moveType;

    public enum PistonMoveType {
        EXTEND, RETRACT
    }

    protected PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
        super(level, pos);
        this.world = level;
        this.direction = direction;
        this.moveType = moveType;
    }

    public Direction getDirection() {
        return direction;
    }

    public BlockPos getFaceOffsetPos() {
        return getPos().relative(direction);
    }

    public PistonStructureResolver getStructureHelper() {
        return new PistonStructureResolver(world, getPos(), direction, moveType == PistonMoveType.EXTEND);
    }

    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
            super(level, pos, direction, moveType);
        }
    }
}
