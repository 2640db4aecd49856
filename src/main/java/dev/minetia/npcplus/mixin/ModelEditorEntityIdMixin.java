/*
 * Redirects getEncodeId calls inside GuiCreationExtra.getData so the model editor always gets a
 * non-null id string for a preview entity.
 */
package dev.minetia.npcplus.mixin;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.client.gui.model.GuiCreationExtra;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Falls back to the registry ID when a preview entity has no serializable ID.
 */
@Mixin(value = GuiCreationExtra.class, remap = false)
public abstract class ModelEditorEntityIdMixin {
    @Redirect(method = "getData(Lnet/minecraft/world/entity/LivingEntity;)Ljava/util/Map;",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;getEncodeId()Ljava/lang/String;", remap = false))
    private String npcplus$safePreviewId(LivingEntity entity) {
        String serializedId = entity.getEncodeId();
        // getEncodeId returns null for entity types that cannot be serialized; the native value
        // wins whenever present.
        if (serializedId != null) {
            return serializedId;
        }
        ResourceLocation registeredId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // The last fallback is the empty string, so callers never see null.
        return registeredId == null ? "" : registeredId.toString();
    }
}
