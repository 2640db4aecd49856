package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.WolfPose;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Sets the werewolf's morph and running state directly in its
 * synched entity data.
 */
@Pseudo
@Mixin(targets = "dev.minetia.lobonocturno.Werewolf", remap = false)
public abstract class WerewolfPoseMixin extends Monster implements WolfPose {
    @Shadow @Final private static EntityDataAccessor<Integer> MORPH;
    @Shadow @Final private static EntityDataAccessor<Boolean> RUNNING;
    @Shadow private float previousMorph;
    @Shadow private float previousRun;
    @Shadow private float runBlend;

    protected WerewolfPoseMixin(final EntityType<? extends Monster> type, final Level level) {
        super(type, level);
    }

    @Override
    public void npcplus$pose(final int morph, final boolean running,
                             final int death, final int age) {
        // Store the current values as the previous ones so rendering can
        // interpolate, then apply the new pose, death time and age.
        this.previousMorph = this.entityData.get(MORPH) / 100f;
        this.previousRun = this.runBlend;
        this.entityData.set(MORPH, morph);
        this.entityData.set(RUNNING, running);
        this.runBlend = Mth.clamp(this.runBlend + (running ? 0.12f : -0.12f),
                0f, 1f);
        this.deathTime = death;
        this.tickCount = age;
    }
}
