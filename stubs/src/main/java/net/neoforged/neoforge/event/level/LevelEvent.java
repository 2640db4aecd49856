// Stand-in for NeoForge's LevelEvent: only what npcplus listens to.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LevelEvent extends Event {
    private final LevelAccessor level;

    public LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    /**
     * No level settings, unlike NeoForge's CreateSpawnPosition.
     */
    public static class CreateSpawnPosition extends LevelEvent implements ICancellableEvent {
        public CreateSpawnPosition(LevelAccessor level) {
            super(level);
        }
    }
}
