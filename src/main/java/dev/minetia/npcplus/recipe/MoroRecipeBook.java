package dev.minetia.npcplus.recipe;

import net.minecraft.world.item.Item;

/**
 * Moro's recipe book. One book per stack, registered by RecipeGuideItems.
 */
public class MoroRecipeBook extends Item {
   public MoroRecipeBook(Item.Properties properties) {
      super(properties);
   }
}
