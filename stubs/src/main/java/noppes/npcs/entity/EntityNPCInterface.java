// Stand-in for CustomNPCs' EntityNPCInterface: a living NPC that targets whoever hurts it and is killed once
// dead; only what npcplus calls.
package noppes.npcs.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class EntityNPCInterface extends PathfinderMob {
    public static final EntityDataAccessor<Boolean> Attacking = new EntityDataAccessor<>(1);

    public boolean updateClient;
    private boolean killed;

    protected EntityNPCInterface(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        entityData.define(Attacking, false);
    }

    public boolean isKilled() {
        return killed;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && !isDeadOrDying() && source.getEntity() instanceof LivingEntity attacker) setTarget(attacker);
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (dead) {
            killed = true;
            setTarget(null);
        }
    }

    @Override
    public void tickDeath() {
        super.tickDeath();
    }
}
