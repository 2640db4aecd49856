/*
 * Runs after each setupAnim of the CustomNPC golem model and shifts seven parts down while
 * VillageCharacters reports the entity as a resting golem. In that case it also overrides their
 * rotations into a sitting pose. The parts' first-seen y values are captured once per model
 * instance, so each frame recomputes positions from that base.
 */
package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.adventure.VillageCharacters;

import net.minecraft.world.entity.Entity;

import noppes.npcs.client.model.ModelNPCGolem;
import noppes.npcs.shared.client.model.NopModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Puts NPC Golem models into a lowered resting pose when
 * VillageCharacters reports the entity as a resting golem.
 */
@Mixin(value = ModelNPCGolem.class, remap = false)
public abstract class RestingGolemMixin {

    /**
     * Baseline y of the seven parts, in the order of the parts array. It is filled on the first
     * call, and null means it has not been captured yet.
     */
    @Unique
    private float[] npcplus$baseY;

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/Entity;FFFFF)V", at = @At("TAIL"))
    private void npcplus$rest(final Entity entity, final float swing, final float amount,
                              final float tickPercent, final float yaw, final float pitch,
                              final CallbackInfo ci) {
        final ModelNPCGolem self = (ModelNPCGolem) (Object) this;
        final NopModelPart[] parts = { self.head, self.hat, self.body,
                self.rightArm, self.leftArm, self.rightLeg, self.leftLeg };

        if (npcplus$baseY == null) {
            npcplus$baseY = new float[parts.length];
            for (int i = 0; i < parts.length; i++) npcplus$baseY[i] = parts[i].y;
        }

        final boolean resting = VillageCharacters.restingGolem(entity);
        for (int i = 0; i < parts.length; i++) {
            // Example: a part with base y 2 sits at 10 while resting and returns to 2 otherwise.
            // Assigning from the base instead of adding to y keeps repeated frames from stacking
            // the offset.
            parts[i].y = npcplus$baseY[i] + (resting ? 8f : 0f);
        }
        // Only the resting case overrides rotations; otherwise the values setupAnim just computed
        // stay in place.
        if (resting) {
            // Legs straight forward and slightly apart, arms and head tilted
            self.leftArm.xRot = -0.38f;
            self.rightArm.xRot = -0.38f;
            // Minus half pi radians is a quarter turn about x.
            self.leftLeg.xRot = -(float) Math.PI / 2f;
            self.rightLeg.xRot = -(float) Math.PI / 2f;
            self.leftLeg.yRot = 0.14f;
            self.rightLeg.yRot = -0.14f;
            self.hat.xRot = 0.16f;
            self.head.xRot = 0.16f;
        }
    }
}
