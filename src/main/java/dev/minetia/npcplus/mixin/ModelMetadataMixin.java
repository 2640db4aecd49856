/*
 * Wraps ModelDataShared.setEntity so extra-data keys starting with Pibe survive it: a HEAD hook
 * copies them aside and a RETURN hook merges them back into extra afterwards.
 */
package dev.minetia.npcplus.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.ModelDataShared;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Retains Pibe-prefixed extra-data keys across model entity changes.
 */
@Mixin(value = ModelDataShared.class, remap = false)
public abstract class ModelMetadataMixin {
    @Shadow
    public CompoundTag extra;

    /**
     * Holds the copies only between the two hooks of one setEntity call; it is null otherwise.
     */
    @Unique
    private CompoundTag npcplus$preserved;

    @Inject(method = "setEntity", at = @At("HEAD"))
    private void npcplus$keep(ResourceLocation id, CallbackInfo ci) {
        npcplus$preserved = new CompoundTag();
        for (String key : extra.getAllKeys()) {
            if (key.startsWith("Pibe")) {
                // Each tag is copied so changes to extra inside setEntity cannot alter the saved
                // value.
                npcplus$preserved.put(key, extra.get(key).copy());
            }
        }
    }

    @Inject(method = "setEntity", at = @At("RETURN"))
    private void npcplus$restore(ResourceLocation id, CallbackInfo ci) {
        if (npcplus$preserved != null) {
            // merge overwrites same-named keys, so the saved Pibe values replace whatever
            // setEntity left.
            extra.merge(npcplus$preserved);
            npcplus$preserved = null;
        }
    }
}
