/*
 * Registers one item, Moro's recipe book, limited to one per stack, in the npcplus item register.
 */
package dev.minetia.npcplus.recipe;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RecipeGuideItems {
   public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("npcplus");
   public static final DeferredItem<MoroRecipeBook> MORO_BOOK = ITEMS.register("moro_recipe_book",
      () -> new MoroRecipeBook(new Item.Properties().stacksTo(1)));

   private RecipeGuideItems() {
   }
}
