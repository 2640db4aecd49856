/*
 * Guards VertexBuffer.draw. When the shadowed mode field is null, the draw is cancelled and a
 * warning is logged the first time this happens. Buffers that have a mode draw as usual.
 */
package dev.minetia.npcplus.mixin;

import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips drawing vertex buffers that have no draw mode, warning once. */
@Mixin(VertexBuffer.class)
public abstract class UninitializedVertexBufferMixin {
    @Shadow private VertexFormat.Mode mode;
    /**
     * Static, so one flag covers every buffer for the life of the class.
     */
    @Unique private static boolean npcplus$reportedMissingMode;

    @Inject(method = "draw()V", at = @At("HEAD"), cancellable = true)
    private void npcplus$skipUninitializedBuffer(final CallbackInfo ci) {
        // A null mode means the buffer has no draw mode, so the whole draw is skipped.
        if (mode != null) return;
        ci.cancel();
        if (!npcplus$reportedMissingMode) {
            // Set before logging, so later skips return without logging again.
            npcplus$reportedMissingMode = true;
            LogUtils.getLogger().warn("[npcplus] Se omiti\u00f3 un VertexBuffer sin modo de dibujo para evitar el cierre del renderizador. Los buffers v\u00e1lidos siguen dibuj\u00e1ndose normalmente. Este aviso solo aparece una vez por sesi\u00f3n.");
        }
    }
}
