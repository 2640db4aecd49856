package dev.minetia.npcplus.mixin;

import dev.minetia.npcplus.npc.MoroGestures;

import net.minecraft.world.entity.player.Player;

import noppes.npcs.NoppesUtilServer;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Plays a talking gesture on the NPC when a dialog opens server-side.
 */
@Mixin(value = NoppesUtilServer.class, remap = false)
public abstract class MoroDialogGestureMixin {
    @Inject(method = "openDialog(Lnet/minecraft/world/entity/player/Player;Lnoppes/npcs/entity/EntityNPCInterface;Lnoppes/npcs/controllers/data/Dialog;)V",
            at = @At("TAIL"))
    private static void npcplus$talk(final Player player, final EntityNPCInterface npc, final Dialog dialog, final CallbackInfo ci) {
        // Only gesture when the player's data shows this dialog as the one now open.
        if (player.level().isClientSide || PlayerData.get(player).dialogId != dialog.id) return;
        MoroGestures.talk(npc);
    }
}
