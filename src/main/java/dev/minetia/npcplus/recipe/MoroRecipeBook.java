/*
 * Defines an item that stacks to one, whose right-click is decided on the server by
 * RecipeGuideManager.use, and that method's boolean picks success or failure.
 */
package dev.minetia.npcplus.recipe;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Moro's recipe book. One book per stack, registered by RecipeGuideItems. Right-click hands on to
 * RecipeGuideManager.use on the server.
 */
public class MoroRecipeBook extends Item {
   public MoroRecipeBook(Item.Properties properties) {
      super(properties);
   }

   @Override
   public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
      ItemStack book = player.getItemInHand(hand);
      // On the client it reports success without acting; the work is done in the server-side call.
      if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.success(book);
      // A false result from use reports failure for the same stack.
      return RecipeGuideManager.use(serverPlayer, book) ? InteractionResultHolder.success(book) : InteractionResultHolder.fail(book);
   }
}
