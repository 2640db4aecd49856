/*
 * For models flagged PibeNative in extra, getEntity returns null at HEAD when the entity name is
 * unregistered, and at RETURN the model entity is given the NPC's position, rotations, motion,
 * combat and health state. Walk animation advances once per NPC tick, and WolfPose entities get a
 * 0 to 100 morph value stepped from the PibeWolfForm mode and world time, passed with a run flag
 * to npcplus$pose.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.WolfPose;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import noppes.npcs.ModelData;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps native model entities in sync with their NPC and drives the wolf form animation.
 */
@Mixin(value = ModelData.class, remap = false)
public abstract class ModelSyncMixin {
    /**
     * NPC tickCount of the last update; -1 forces an update on the first call, and repeated
     * getEntity calls in one tick do not advance animation twice.
     */
    @Unique
    private int npcplus$lastTick = -1;

    /**
     * Wolf morph progress, kept within 0..100; running requires exactly 100.
     */
    @Unique
    private int npcplus$morph = 0;

    @Inject(method = "getEntity", at = @At("HEAD"), cancellable = true)
    private void npcplus$missing(EntityNPCInterface npc, CallbackInfoReturnable<LivingEntity> ci) {
        ModelData data = (ModelData) (Object) this;
        // Returning null here skips the native lookup for a name with no registered type.
        if (data.extra.getBoolean("PibeNative") && data.getEntityName() != null
                && !BuiltInRegistries.ENTITY_TYPE.containsKey(data.getEntityName())) {
            ci.setReturnValue(null);
        }
    }

    @Inject(method = "getEntity", at = @At("RETURN"))
    private void npcplus$sync(EntityNPCInterface npc, CallbackInfoReturnable<LivingEntity> ci) {
        ModelData data = (ModelData) (Object) this;
        LivingEntity entity = ci.getReturnValue();
        if (entity == null || !data.extra.getBoolean("PibeNative")) {
            return;
        }
        entity.setPos(npc.getX(), npc.getY(), npc.getZ());
        entity.xo = npc.xo;
        entity.yo = npc.yo;
        entity.zo = npc.zo;
        entity.setYRot(npc.getYRot());
        entity.yRotO = npc.yRotO;
        entity.setXRot(npc.getXRot());
        entity.xRotO = npc.xRotO;
        entity.yBodyRot = npc.yBodyRot;
        entity.yBodyRotO = npc.yBodyRotO;
        entity.yHeadRot = npc.yHeadRot;
        entity.yHeadRotO = npc.yHeadRotO;
        entity.setDeltaMovement(npc.getDeltaMovement());
        entity.setOnGround(npc.onGround());
        entity.hurtTime = npc.hurtTime;
        entity.attackAnim = npc.attackAnim;
        entity.oAttackAnim = npc.oAttackAnim;
        entity.swinging = npc.swinging;
        entity.setSwimming(npc.isSwimming());
        entity.setSprinting(npc.isSprinting());
        entity.setShiftKeyDown(npc.isCrouching());
        entity.setHealth(npc.isKilled() ? 0.0F : npc.getHealth());
        entity.deathTime = npc.deathTime;
        entity.tickCount = npc.tickCount;
        if (entity instanceof Mob mob) {
            mob.setAggressive(npc.getTarget() != null
                    || npc.getEntityData().get(EntityNPCInterface.Attacking));
        }
        boolean newTick = this.npcplus$lastTick != npc.tickCount;
        if (newTick) {
            entity.walkAnimation.update(npc.walkAnimation.speed(), 1.0F);
            this.npcplus$lastTick = npc.tickCount;
        }
        if (entity instanceof WolfPose wolf) {
            int mode = data.extra.getInt("PibeWolfForm");
            // floorMod keeps the clock in 0..23999 even for negative day time; night is 13000
            // through 22999, e.g. day time 37000 gives 13000, which is night.
            long clock = Math.floorMod(npc.level().getDayTime(), 24000L);
            boolean night = clock >= 13000L && clock < 23000L;
            if (newTick) {
                if (npc.isKilled()) {
                    if (npc.deathTime >= 20) this.npcplus$morph = Math.max(0, this.npcplus$morph - 2);
                } else this.npcplus$morph = mode == 1 ? 0 : mode == 2 ? 100
                        : Mth.clamp(this.npcplus$morph + (night ? 1 : -1), 0, 100);
            }
            int gait = data.extra.getInt("PibeWolfGait");
            // Running needs full morph and a live NPC, with gait 2 forcing it and gait 0 using
            // walk speed above 0.12.
            boolean run = !npc.isKilled() && this.npcplus$morph == 100
                    && (gait == 2 || gait == 0 && npc.walkAnimation.speed() > 0.12F);
            if (newTick) {
                wolf.npcplus$pose(this.npcplus$morph, run, npc.deathTime, npc.tickCount);
                // Forced running on a near-still NPC feeds speed 0.7 so the walk animation still
                // advances.
                if (run && gait == 2 && npc.walkAnimation.speed() < 0.12F) {
                    entity.walkAnimation.update(0.7F, 1.0F);
                }
            }
        }
    }
}
