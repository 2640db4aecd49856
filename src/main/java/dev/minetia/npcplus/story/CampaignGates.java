package dev.minetia.npcplus.story;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import dev.minetia.npcplus.adventure.RescueStory;

import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.controllers.data.Availability;
import noppes.npcs.controllers.data.Dialog;

/**
 * Campaign gates on CustomNPCs quests and dialogs. They only narrow what CustomNPCs allows: each answers
 * true while the campaign is paused or no rule applies.
 */
public final class CampaignGates {
    /**
     * The dialog id each bound availability belongs to. An availability does not know its dialog, and
     * CustomNPCs reloads a dialog into the same availability, so binding once per load is enough. Weak
     * keys let discarded dialogs go.
     */
    private static final Map<Availability, Integer> DIALOGS = Collections.synchronizedMap(new WeakHashMap<>());

    private CampaignGates() {
    }

    private static boolean enabled(ServerPlayer player) {
        return CampaignSavedData.get(player.getServer()).state().enabled();
    }

    /**
     * Managed quests only in campaign order, then the quest's own rule.
     */
    public static boolean quest(ServerPlayer player, int id) {
        if (!enabled(player)) return true;
        CampaignCondition.Facts facts = CampaignProgressTracker.facts(player);
        if (!CampaignSequence.permits(id, facts)) return false;
        CampaignRules rules = CampaignFiles.rules(player.getServer());
        CampaignCondition rule = rules == null ? null : rules.quests().get(id);
        return rule == null || rule.test(facts);
    }

    /**
     * The rule of the dialog that bind() tied this availability to. It never calls isAvailable, which is
     * the method this gate narrows.
     */
    public static boolean availability(ServerPlayer player, Availability availability) {
        Integer dialog = DIALOGS.get(availability);
        if (dialog == null || !enabled(player)) return true;
        CampaignRules rules = CampaignFiles.rules(player.getServer());
        CampaignCondition rule = rules == null ? null : rules.dialogs().get(dialog);
        return rule == null || rule.test(CampaignProgressTracker.facts(player));
    }

    /**
     * A dialog that hands out a managed quest is offered only while that quest is the next one, and the
     * rescue lead only to an eligible player who has not claimed its reward. A null dialog passes.
     */
    public static boolean offer(ServerPlayer player, Dialog dialog) {
        if (dialog == null || !enabled(player)) return true;
        if (dialog.id == RescueStory.LEAD) return RescueStory.eligible(player)
                && !CampaignSavedData.get(player.getServer()).state().player(player.getUUID()).flag("rescue_reward_claimed");
        int quest = CampaignSequence.questFor(dialog.id, -1);
        return quest < 0 || !CampaignSequence.managed(quest) || quest == CampaignSequence.next(CampaignProgressTracker.facts(player));
    }

    /**
     * Remembers which dialog an availability belongs to. It also runs on the client and while CustomNPCs
     * loads, so it touches no server state.
     */
    public static void bind(Dialog dialog) {
        if (dialog != null && dialog.availability != null) DIALOGS.put(dialog.availability, dialog.id);
    }
}
