/*
 * Gives a player Moro's recipe book once the reward quest is complete, either right when that
 * quest finishes or when the player talks to Moro with the main hand. Using the book checks that
 * the client has the guide channel and, in an enabled campaign, that the player is eligible. The
 * first use unlocks the guide and consumes the book; every successful use syncs progress and asks
 * the client to open the guide. The decisions rest on the rules in RecipeGuideProgress and the
 * per-player flags in the campaign state.
 */
package dev.minetia.npcplus.recipe;

import dev.minetia.npcplus.network.CampaignNetworking;
import dev.minetia.npcplus.network.OpenRecipeGuidePayload;
import dev.minetia.npcplus.npc.UniqueNpcManager;
import dev.minetia.npcplus.story.CampaignProgressTracker;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Awards and activates Moro's recipe book after the reward quest or a talk with Moro. */
@EventBusSubscriber(modid = "npcplus")
public final class RecipeGuideManager {
   private RecipeGuideManager() {
   }

   public static void questFinished(ServerPlayer player, int quest) {
      if (quest == RecipeGuideProgress.REWARD_QUEST) deliver(player);
   }

   @SubscribeEvent
   public static void talkToMoro(PlayerInteractEvent.EntityInteract event) {
      // The interact event fires once per hand, so only the main hand is handled, and only for
      // server-side players clicking a Moro.
      if (event.getHand() != InteractionHand.MAIN_HAND || !(event.getEntity() instanceof ServerPlayer player)
         || !UniqueNpcManager.isMoro(event.getTarget())) return;
      if (!CampaignSavedData.get(player.getServer()).state().enabled()) return;
      // Refresh quest progress before checking whether the book is due.
      CampaignProgressTracker.facts(player);
      deliver(player);
   }

   private static void deliver(ServerPlayer player) {
      CampaignState state = CampaignSavedData.get(player.getServer()).state();
      if (!state.enabled()) return;
      CampaignState.PlayerProgress progress = state.player(player.getUUID());
      ItemStack book = new ItemStack(RecipeGuideItems.MORO_BOOK.get());
      boolean hasBook = player.getInventory().contains(stack -> stack.is(RecipeGuideItems.MORO_BOOK.get()));
      // Nothing happens before the reward quest, after the guide is unlocked, or when the book was
      // issued and is still held.
      if (!RecipeGuideProgress.needsDelivery(progress, hasBook)) return;
      // The player already holds a book without the issued flag, so the flag is set and no second
      // copy is given.
      if (hasBook) {
         progress.flag(RecipeGuideProgress.ISSUED, true);
         return;
      }
      // The book stacks to one and needs an empty slot; on a full inventory the issued flag stays
      // unset, so the next talk or quest completion tries again.
      if (player.getInventory().getFreeSlot() < 0 || !player.getInventory().add(book)) {
         player.sendSystemMessage(Component.literal("Moro: Haz espacio en tu inventario; tengo un recetario para ti.").withStyle(ChatFormatting.GOLD));
         return;
      }
      progress.flag(RecipeGuideProgress.ISSUED, true);
      // Sends the inventory change to the client right away.
      player.containerMenu.broadcastChanges();
      player.sendSystemMessage(Component.literal("Moro: He reunido estas recetas para ayudarte. Usa el libro con clic derecho y su conocimiento será tuyo.")
         .withStyle(ChatFormatting.GOLD));
      CampaignNetworking.sync(player, true);
   }

   /** Returns true if the book can be opened by this player; false consumes nothing and explains why. */
   public static boolean use(ServerPlayer player, ItemStack book) {
      // Without this channel the client cannot open the guide, so the book is kept and false is
      // returned.
      if (!NetworkRegistry.hasChannel(player.connection, OpenRecipeGuidePayload.TYPE.id())) {
         player.sendSystemMessage(Component.literal("El recetario necesita CustomNPCs Plus 1.4.0 también en el cliente."));
         return false;
      }
      CampaignState state = CampaignSavedData.get(player.getServer()).state();
      CampaignState.PlayerProgress progress = state.player(player.getUUID());
      // With the campaign disabled, eligibility is not checked and any holder can use the book.
      if (state.enabled()) {
         // Refresh quest progress so a just-finished quest counts.
         CampaignProgressTracker.facts(player);
         if (!RecipeGuideProgress.eligible(progress)) {
            player.sendSystemMessage(Component.literal("Completa «El primer refugio» y vuelve con Moro para estudiar su recetario."));
            return false;
         }
      }
      // unlock is true only on the first use, so the book is consumed once, and never in creative
      // mode; later uses just open the guide.
      if (RecipeGuideProgress.unlock(progress)) {
         if (!player.getAbilities().instabuild) book.shrink(1);
         player.sendSystemMessage(Component.literal("Recetario aprendido. Lo encontrarás en el botón del libro de tu inventario.")
            .withStyle(ChatFormatting.GREEN));
      }
      CampaignNetworking.sync(player, true);
      // Asks the client to open the guide screen after the sync above.
      PacketDistributor.sendToPlayer(player, OpenRecipeGuidePayload.INSTANCE);
      return true;
   }
}
