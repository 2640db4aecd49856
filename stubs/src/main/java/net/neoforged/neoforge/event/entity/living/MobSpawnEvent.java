// Stand-in for NeoForge's MobSpawnEvent: only the position check a natural spawn asks.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class MobSpawnEvent extends EntityEvent {
    private final LevelAccessor level;
    private final double x, z;

    /**
     * The y argument is dropped, so there is no getY, unlike NeoForge's event.
     */
    protected MobSpawnEvent(Mob mob, LevelAccessor level, double x, double y, double z) {
        super(mob);
        this.level = level;
        this.x = x;
        this.z = z;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public static class PositionCheck extends MobSpawnEvent {
        public enum Result { SUCCEED, DEFAULT, FAIL }

        private Result result = Result.DEFAULT;

        public PositionCheck(Mob mob, LevelAccessor level, double x, double y, double z) {
            super(mob, level, x, y, z);
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }
    }
}
