// Stand-in for NeoForge's BlockEvent: the block change events npcplus listens to, only what it calls.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;

/**
 * No block state is kept, unlike NeoForge, whose BlockEvent offers getState.
 */
public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;

    protected BlockEvent(LevelAccessor level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(LevelAccessor level, BlockPos pos, Player player) {
            super(level, pos);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /**
     * Only level, position and entity; NeoForge's also gives the block snapshot and placed states.
     */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public EntityPlaceEvent(BlockSnapshot snapshot, Entity entity) {
            super(snapshot.getLevel(), snapshot.getPos());
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }

    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> snapshots;

        public EntityMultiPlaceEvent(List<BlockSnapshot> snapshots, Entity entity) {
            super(snapshots.get(0), entity);
            this.snapshots = List.copyOf(snapshots);
        }

        public List<BlockSnapshot> getReplacedBlockSnapshots() {
            return snapshots;
        }
    }

    /**
     * Only level and position; NeoForge's also lets handlers read or replace the new state.
     */
    public static class FluidPlaceBlockEvent extends BlockEvent implements ICancellableEvent {
        public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos) {
            super(level, pos);
        }
    }

    public static class BlockToolModificationEvent extends BlockEvent implements ICancellableEvent {
        public BlockToolModificationEvent(LevelAccessor level, BlockPos pos) {
            super(level, pos);
        }
    }

    public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
        public FarmlandTrampleEvent(LevelAccessor level, BlockPos pos) {
            super(level, pos);
        }
    }
}
