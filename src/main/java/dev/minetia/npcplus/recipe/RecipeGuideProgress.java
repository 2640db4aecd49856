/*
 * Flag rules for Moro's recipe book: completing the reward quest makes a player eligible, the
 * issued flag records that a copy was handed out, and the unlocked flag records that the guide was
 * learned.
 */
package dev.minetia.npcplus.recipe;

import dev.minetia.npcplus.story.CampaignState;

/** Pure progression rules for Moro's recipe book. */
public final class RecipeGuideProgress {
   public static final int REWARD_QUEST = 710000;
   public static final String ISSUED = "moro_recipe_book_issued";
   public static final String UNLOCKED = "recipe_book_unlocked";

   private RecipeGuideProgress() {
   }

   public static boolean eligible(CampaignState.PlayerProgress player) {
      return player.quests().contains(REWARD_QUEST);
   }

   public static boolean needsDelivery(CampaignState.PlayerProgress player, boolean hasBook) {
      // An eligible player without the unlock needs a book when none was issued or the issued one
      // is no longer held; issued and held gives false.
      return eligible(player) && !player.flag(UNLOCKED) && (!player.flag(ISSUED) || !hasBook);
   }

   /**
    * Returns false when already unlocked; otherwise it sets both flags, so an unlock also counts
    * as issued.
    */
   public static boolean unlock(CampaignState.PlayerProgress player) {
      if (player.flag(UNLOCKED)) return false;
      player.flag(ISSUED, true);
      player.flag(UNLOCKED, true);
      return true;
   }
}
