/*
 * facts() is the entry point: it loads the world's CampaignState, records fresh progress into it
 * while the campaign is enabled, then returns view(), a Facts object whose methods read that
 * state, the inventory and CustomNPCs data at each call. record() first stores quests, dimension
 * and armour tier, then, only when rules are loaded, advancements, item counts, milestones and
 * manual objectives. It tests the last two against a view taken after those writes. Milestones
 * write world flags and the chapter, so one player's check can change every player's facts.
 */
package dev.minetia.npcplus.story;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.QuestData;
import noppes.npcs.quests.QuestManual;

/**
 * Records a player's campaign progress and answers the facts the rules are tested against. It runs inside
 * CustomNPCs' availability and quest checks, so it never calls them, nor the network sync.
 */
public final class CampaignProgressTracker {
    /**
     * Slot to vanilla item-name suffix, used by tier() to build names such as iron_helmet.
     */
    private static final Map<EquipmentSlot, String> ARMOR = Map.of(EquipmentSlot.HEAD, "helmet",
            EquipmentSlot.CHEST, "chestplate", EquipmentSlot.LEGS, "leggings", EquipmentSlot.FEET, "boots");

    private CampaignProgressTracker() {
    }

    /**
     * While the campaign is enabled, first records finished quests, tracked advancements, the current
     * dimension, obtained items, the armour tier, milestones and manual objectives. A paused world is
     * only read, so its leftover-progress check stays true to what was played.
     */
    public static CampaignCondition.Facts facts(ServerPlayer player) {
        CampaignState state = CampaignSavedData.get(player.getServer()).state();
        // Rules may be null; record() still stores the parts that need no rules.
        if (state.enabled()) record(player, state, CampaignFiles.rules(player.getServer()));
        return view(player, state);
    }

    private static void record(ServerPlayer player, CampaignState state, CampaignRules rules) {
        CampaignState.PlayerProgress progress = state.player(player.getUUID());
        PlayerData data = PlayerData.get(player);
        // Every finished CustomNPCs quest id is copied in on every call.
        data.questData.finishedQuests.keySet().forEach(progress::quest);
        progress.dimension(player.level().dimension().location().toString());
        // The four slot tiers are combined by EquipmentProgress.minimumTier; for example, a full
        // diamond set passes 2, 2, 2, 2.
        EquipmentProgress.record(progress, EquipmentProgress.minimumTier(tier(player, EquipmentSlot.HEAD),
                tier(player, EquipmentSlot.CHEST), tier(player, EquipmentSlot.LEGS), tier(player, EquipmentSlot.FEET)));
        // Without rules there is nothing else to track.
        if (rules == null) return;
        for (String id : rules.trackedAdvancements()) {
            AdvancementHolder advancement = player.getServer().getAdvancements().get(ResourceLocation.parse(id));
            // Only advancements that are done are stored; unknown ids are skipped.
            if (advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone()) progress.advancement(id);
        }
        // Stores the current inventory count of each tracked item.
        for (String id : rules.trackedItems()) progress.obtained(id, count(player, id));
        // Built after the writes above, so milestones and objectives see this call's progress.
        CampaignCondition.Facts facts = view(player, state);
        // A milestone fires once per world: it sets its world flags and raises the chapter to its
        // minimum, which never lowers it.
        for (CampaignRules.Milestone milestone : rules.milestones()) {
            String key = "milestone:" + milestone.id();
            // The per-milestone world flag stops it from firing a second time, for this player or
            // any other.
            if (state.worldFlag(key) || !milestone.condition().test(facts)) continue;
            milestone.flags().forEach(flag -> state.worldFlag(flag, true));
            state.worldFlag(key, true);
            state.advanceChapter(milestone.chapterMinimum());
        }
        for (QuestData active : data.questData.activeQuests.values()) {
            if (!(active.quest.questInterface instanceof QuestManual manual)) continue;
            int id = active.quest.id;
            // Quests that MoroBossCampaign manages are left to it and never read from
            // rules.manualObjectives.
            if (MoroBossCampaign.managed(id)) MoroBossCampaign.progress(player, active, manual);
            else if (rules.manualObjectives().containsKey(id)) {
                // Every goal of the quest is met at once when its rule holds, and cleared otherwise.
                boolean met = rules.manualObjectives().get(id).test(facts);
                HashMap<String, Integer> values = manual.getManual(active);
                boolean changed = false;
                for (var goal : manual.manuals.entrySet()) {
                    // Example: goals {a: 3, b: 1} become a = 3 and b = 1 when the rule holds, and
                    // both 0 otherwise.
                    Integer value = met ? goal.getValue() : 0;
                    // put returns the previous value, null when the goal was absent, so a new goal
                    // also counts as a change.
                    if (!value.equals(values.put(goal.getKey(), value))) changed = true;
                }
                if (changed) {
                    manual.setManual(active, values);
                    // Set only when some goal value actually changed.
                    data.updateClient = true;
                }
            }
        }
    }

    /**
     * Iron gives 1, diamond 2 and netherite 3 for the piece that belongs in the slot; anything else 0.
     */
    private static int tier(ServerPlayer player, EquipmentSlot slot) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(player.getItemBySlot(slot).getItem());
        String[] materials = {"iron", "diamond", "netherite"};
        for (int i = 0; i < materials.length; i++) {
            // Example: CHEST with i = 1 builds minecraft:diamond_chestplate and returns 2; a piece
            // from another material returns 0.
            if (id != null && id.equals(ResourceLocation.withDefaultNamespace(materials[i] + "_" + ARMOR.get(slot)))) return i + 1;
        }
        return 0;
    }

    private static int count(ServerPlayer player, String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        // A malformed or unregistered id counts as zero rather than failing.
        if (key == null || !BuiltInRegistries.ITEM.containsKey(key)) return 0;
        Item item = BuiltInRegistries.ITEM.get(key);
        int count = 0;
        // Sums stack sizes over every slot of the inventory container.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    private static CampaignCondition.Facts view(ServerPlayer player, CampaignState state) {
        // Looked up once when the view is made; it is null for a player never recorded, for
        // example in a paused world.
        CampaignState.PlayerProgress progress = state.players().get(player.getUUID());
        return new CampaignCondition.Facts() {
            @Override
            public boolean playerFlag(String key) {
                return progress != null && progress.flag(key);
            }

            @Override
            public boolean worldFlag(String key) {
                return state.worldFlag(key);
            }

            @Override
            public boolean completedQuest(int id) {
                // A quest counts as completed when either the campaign state or CustomNPCs has it.
                return progress != null && progress.quests().contains(id)
                        || PlayerData.get(player).questData.finishedQuests.containsKey(id);
            }

            @Override
            public boolean advancement(String id) {
                return progress != null && progress.advancements().contains(id);
            }

            @Override
            public boolean visitedDimension(String id) {
                return progress != null && progress.dimensions().contains(id);
            }

            @Override
            public long playerVariable(String key) {
                return progress == null ? 0L : progress.variable(key);
            }

            @Override
            public long worldVariable(String key) {
                return state.worldVariable(key);
            }

            @Override
            public int chapter() {
                return state.chapter();
            }

            @Override
            public int inventory(String id) {
                // Counted live at each call, unlike obtained, which reads the value stored by
                // record().
                return count(player, id);
            }

            @Override
            public int obtained(String id) {
                return progress == null ? 0 : progress.obtained(id);
            }
        };
    }
}
