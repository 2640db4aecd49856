/*
 * Adds two behaviours to CustomNPC entities. After death handling returns, custom NPCs fire the
 * "death" action. For wolf-model custom NPCs, the stock death tick is replaced by a plain counter,
 * and the original tickDeath runs only once deathTime is at least 99.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.NpcPlus;

import net.minecraft.world.damagesource.DamageSource;

import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires the "death" action for custom NPCs and lengthens the death
 * animation of wolf-model NPCs until their death time reaches 99.
 */
@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class NpcDeathMixin {
    @Inject(method = "die", at = @At("RETURN"))
    private void npcplus$deathAction(final DamageSource source, final CallbackInfo ci) {
        // The entity passed on is the damage source's causing entity, which is null for damage
        // with no causer.
        if ((Object) this instanceof EntityCustomNpc npc) NpcPlus.fire(npc, "death", source.getEntity());
    }

    @Inject(method = "tickDeath", at = @At("HEAD"), cancellable = true)
    private void npcplus$longDeath(final CallbackInfo ci) {
        // Example: a wolf-model NPC at deathTime 20 is advanced by one and cancelled on each tick
        // until it reaches 99, and from then on the original method runs.
        if (!((Object) this instanceof EntityCustomNpc npc) || !NpcPlus.wolfModel(npc) || npc.deathTime >= 99) return;
        npc.deathTime++;
        ci.cancel();
    }
}
