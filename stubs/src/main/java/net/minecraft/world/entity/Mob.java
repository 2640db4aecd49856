// Stand-in for Minecraft's Mob: a target and the aggressive flag, only what npcplus calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean aggressive;
    private boolean persistenceRequired;
    private final PathNavigation navigation = new PathNavigation(this);
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return noAi;
    }

    /**
     * Only returns the group data; the game's version also adds a random follow-range bonus and
     * rolls left-handedness.
     */
    public SpawnGroupData finalizeSpawn(net.minecraft.server.level.ServerLevel level, net.minecraft.world.DifficultyInstance difficulty,
            MobSpawnType spawnType, SpawnGroupData groupData) {
        return groupData;
    }

    @Override
    public void tick() {
        super.tick();
        if (!noAi) navigation.tick();
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }
}
