package dev.minetia.npcplus.npc;

import dev.minetia.npcplus.story.CampaignState;

/** Tells whether Moro still has to be moved into the placed house. */
public final class MoroHome {
   public static final String FLAG = "moro_house_stage_1_home_assigned";

   private MoroHome() {
   }

   /**
    * True only while the home flag is unset, a settlement is saved and the house structure is
    * recorded.
    */
   public static boolean pending(CampaignState state) {
      return !state.worldFlag(FLAG) && state.settlement() != null && state.structures().contains("moro_house_stage_1");
   }
}
