/*
 * Installs a campaign's quests, dialogs, NPC clone file and layout file into CustomNPCs data from
 * a bundled starter.json. install first checks every quest id, dialog id and the clone file for
 * ownership by other content, and fails before anything is written. It then finds or creates the
 * shared category, creates missing entries or reconciles selected fields of existing ones, and
 * links the root dialog 710010 to follow-up dialogs. moroClone and adopt supply the NPC template
 * and tag an NPC as the campaign character. Both rely on the same marker test, isOwnClone, that
 * install uses.
 */
package dev.minetia.npcplus.npc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.minetia.npcplus.story.CampaignFiles;
import dev.minetia.npcplus.story.CampaignGates;
import dev.minetia.npcplus.story.MoroBossCampaign;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import noppes.npcs.constants.EnumQuestCompletion;
import noppes.npcs.constants.EnumQuestRepeat;
import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogCategory;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestCategory;
import noppes.npcs.controllers.data.QuestData;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.quests.QuestManual;
import noppes.npcs.util.NBTJsonUtil;

public final class CampaignContent {
    public static final String CATEGORY = "Campana_Moro";
    public static final String CLONE = "Moro_Campana";

    private CampaignContent() {}

    /**
     * Parses the bundled starter.json on every call; this throws if its top level is not a JSON
     * object.
     */
    public static JsonObject specification() throws Exception {
        return JsonParser.parseString(CampaignFiles.resource("starter.json")).getAsJsonObject();
    }

    public static void install(MinecraftServer server) throws Exception {
        JsonObject spec = specification();
        QuestController quests = QuestController.instance;
        DialogController dialogs = DialogController.instance;
        // The controllers are static singletons that are filled while CustomNPCs loads, so install
        // must run after they exist.
        if (quests == null || dialogs == null || ServerCloneController.Instance == null) throw new IllegalStateException("CustomNPCs todavía está cargando sus datos");

        // Ownership pass: any id already used by a quest with no category, or with a category
        // titled other than CATEGORY, aborts the install. This happens before any category or
        // quest is saved, so foreign content is never overwritten.
        for (JsonElement row : spec.getAsJsonArray("quests")) {
            int id = row.getAsJsonObject().get("id").getAsInt();
            Quest existing = quests.quests.get(id);
            if (existing != null && (existing.category == null || !CATEGORY.equals(existing.category.title))) {
                throw new IllegalStateException("La misión " + id + " ya pertenece a otro contenido");
            }
        }
        for (JsonElement row : spec.getAsJsonArray("dialogs")) {
            int id = row.getAsJsonObject().get("id").getAsInt();
            Dialog existing = dialogs.dialogs.get(id);
            if (existing != null && (existing.category == null || !CATEGORY.equals(existing.category.title))) {
                throw new IllegalStateException("El diálogo " + id + " ya pertenece a otro contenido");
            }
        }
        Path file = clonePath();
        // An existing clone file must carry the Moro name and the campaign marker in its model
        // data; otherwise installation stops instead of replacing it.
        if (Files.exists(file) && !isOwnClone(NBTJsonUtil.LoadFile(file.toFile()))) throw new IllegalStateException("El archivo Moro_Campana ya pertenece a otro NPC");

        // Categories are matched by title, not id, so running install again reuses the category
        // made earlier instead of creating a duplicate.
        QuestCategory questCategory = quests.categories.values().stream().filter(c -> CATEGORY.equals(c.title)).findFirst().orElse(null);
        if (questCategory == null) {
            questCategory = new QuestCategory();
            questCategory.title = CATEGORY;
            quests.saveCategory(server.registryAccess(), questCategory);
        }
        DialogCategory dialogCategory = dialogs.categories.values().stream().filter(c -> CATEGORY.equals(c.title)).findFirst().orElse(null);
        if (dialogCategory == null) {
            dialogCategory = new DialogCategory();
            dialogCategory.title = CATEGORY;
            dialogs.saveCategory(server.registryAccess(), dialogCategory);
        }

        for (JsonElement element : spec.getAsJsonArray("quests")) {
            JsonObject row = element.getAsJsonObject();
            int id = row.get("id").getAsInt();
            // For a quest that is already installed, only the XP reward is reconciled with the
            // spec; the title, texts and goal stay as saved. Online players with the quest active
            // also get the reward set on their active entry's quest.
            if (quests.quests.containsKey(id)) {
                Quest existing = quests.quests.get(id);
                int xp = row.get("xp").getAsInt();
                if (existing.rewardExp != xp) {
                    existing.rewardExp = xp;
                    quests.saveQuest(server.registryAccess(), questCategory, existing);
                }
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    QuestData active = PlayerData.get(player).questData.activeQuests.get(id);
                    if (active != null) active.quest.rewardExp = xp;
                }
                continue;
            }
            // New quests use type 5, whose interface the cast below treats as QuestManual. They do
            // not repeat, are completed at the NPC named Moro, and use -1 as the next quest id.
            Quest quest = new Quest(questCategory);
            quest.id = id;
            quest.setType(5);
            quest.title = row.get("title").getAsString();
            quest.logText = row.get("text").getAsString();
            quest.completeText = row.get("complete_text").getAsString();
            quest.completerNpc = "Moro";
            quest.completion = EnumQuestCompletion.Npc;
            quest.repeat = EnumQuestRepeat.NONE;
            quest.nextQuestid = -1;
            // The goal below requires goal_count completions, defaulting to 1 when the key is
            // absent.
            quest.rewardExp = row.get("xp").getAsInt();
            ((QuestManual) quest.questInterface).manuals.put(row.get("goal").getAsString(), row.has("goal_count") ? row.get("goal_count").getAsInt() : 1);
            quests.saveQuest(server.registryAccess(), questCategory, quest);
        }

        for (JsonElement element : spec.getAsJsonArray("dialogs")) {
            JsonObject row = element.getAsJsonObject();
            int id = row.get("id").getAsInt();
            // An existing dialog only has its linked quest id corrected and saved in its own
            // category. It is still rebound through CampaignGates on every install; its text and
            // options are left alone.
            if (dialogs.dialogs.containsKey(id)) {
                Dialog existing = dialogs.dialogs.get(id);
                if (row.has("quest") && existing.quest != row.get("quest").getAsInt()) {
                    existing.quest = row.get("quest").getAsInt();
                    dialogs.saveDialog(server.registryAccess(), existing.category, existing);
                }
                CampaignGates.bind(existing);
                continue;
            }
            Dialog dialog = new Dialog(dialogCategory);
            dialog.id = id;
            dialog.title = row.get("title").getAsString();
            dialog.text = row.get("text").getAsString();
            dialog.quest = row.has("quest") ? row.get("quest").getAsInt() : -1;
            // Options take consecutive slots from 0 in spec order. An option without a dialog
            // target gets dialogId -1 and type 0; one with a target gets type 1. Example: options
            // [{A, dialog 710011}, {B}] become slot 0 linking to 710011 with type 1, and slot 1
            // with type 0.
            int slot = 0;
            if (row.has("options")) for (JsonElement elementOption : row.getAsJsonArray("options")) {
                JsonObject choice = elementOption.getAsJsonObject();
                DialogOption option = new DialogOption();
                option.title = choice.get("title").getAsString();
                option.dialogId = choice.has("dialog") ? choice.get("dialog").getAsInt() : -1;
                option.optionType = option.dialogId < 0 ? 0 : 1;
                option.slot = slot;
                dialog.options.put(slot++, option);
            }
            CampaignGates.bind(dialog);
            dialogs.saveDialog(server.registryAccess(), dialogCategory, dialog);
        }

        // The root dialog 710010 is patched only if it exists. When no type-1 option points to
        // 710015, that link is inserted at slot 1.
        Dialog root = dialogs.dialogs.get(710010);
        if (root != null && root.options.values().stream().noneMatch(candidate -> candidate.optionType == 1 && candidate.dialogId == 710015)) {
            // Move every option from slot 1 onward one slot down so slot 1 is free
            ArrayList<Integer> slots = new ArrayList<>(root.options.keySet());
            // Slots are shifted from the highest downward, so each move lands on a slot that is
            // already vacated; ascending order would overwrite the next option. Example: slots
            // {0,1,2} become 2→3, then 1→2, leaving 1 free and 0 untouched.
            slots.sort(Comparator.reverseOrder());
            for (int slot : slots) if (slot >= 1) { DialogOption option = root.options.remove(slot); option.slot = slot + 1; root.options.put(slot + 1, option); }
            DialogOption option = new DialogOption();
            option.title = "¿Preparamos un lugar para el pueblo?";
            option.dialogId = 710015;
            option.optionType = 1;
            option.slot = 1;
            root.options.put(1, option);
            dialogs.saveDialog(server.registryAccess(), root.category, root);
        }
        // Some spec dialogs get a link from the root: ids 710210 and 710211, and any dialog whose
        // quest MoroBossCampaign.managed accepts. A type-1 link is added only if none exists yet,
        // one past the highest used slot (or at 0 when the root has no options). The root is saved
        // after each addition.
        if (root != null) for (JsonElement row : spec.getAsJsonArray("dialogs")) {
            JsonObject entry = row.getAsJsonObject();
            if (entry.get("id").getAsInt() == 710210 || entry.get("id").getAsInt() == 710211 || (entry.has("quest") && MoroBossCampaign.managed(entry.get("quest").getAsInt()))) {
                int target = entry.get("id").getAsInt();
                if (root.options.values().stream().noneMatch(candidate -> candidate.optionType == 1 && candidate.dialogId == target)) {
                    DialogOption option = new DialogOption();
                    option.title = entry.get("title").getAsString();
                    option.dialogId = target;
                    option.optionType = 1;
                    option.slot = root.options.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
                    root.options.put(option.slot, option);
                    dialogs.saveDialog(server.registryAccess(), root.category, root);
                }
            }
        }

        // The clone file is written from the bundled Moro.json only when absent, so an edited
        // clone that still passes the ownership check is kept.
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            NBTJsonUtil.SaveFile(file.toFile(), resourceClone());
        }
        // Stamps the clone controller's lastLoaded with the current time after the clone file may
        // have been written.
        ServerCloneController.Instance.lastLoaded = System.currentTimeMillis();
        Files.createDirectories(CampaignFiles.directory(server).resolve("structures"));
        Path layout = CampaignFiles.directory(server).resolve("layout.json");
        // The structures folder is created if missing on every run. layout.json is copied only
        // once and an existing file is never overwritten.
        if (!Files.exists(layout)) Files.writeString(layout, CampaignFiles.resource("layout.json"));
    }

    /**
     * Resolves to the clone directory's "1" subfolder plus Moro_Campana.json, and throws while the
     * clone controller is still unset.
     */
    public static Path clonePath() {
        if (ServerCloneController.Instance == null) throw new IllegalStateException("El clonador todavía no está disponible");
        return ServerCloneController.Instance.getDir().toPath().resolve("1").resolve(CLONE + ".json");
    }

    private static boolean isOwnClone(CompoundTag tag) {
        // CompoundTag getters return empty values for missing keys, so a file lacking either entry
        // simply fails the check instead of throwing.
        return "Moro".equals(tag.getString("Name")) && "moro".equals(tag.getCompound("NpcModelData").getCompound("ExtraData").getString("PibeCampaignCharacter"));
    }

    public static CompoundTag resourceClone() throws Exception {
        return NBTJsonUtil.Convert(CampaignFiles.resource("Moro.json"));
    }

    public static CompoundTag moroClone(MinecraftServer server) throws Exception {
        Path file = clonePath();
        // Prefers the clone on disk and falls back to the bundled one. Either must pass the
        // ownership check, and a tag copy is returned so callers can edit it freely.
        CompoundTag clone = Files.exists(file) ? NBTJsonUtil.LoadFile(file.toFile()) : resourceClone();
        if (!isOwnClone(clone)) throw new IllegalStateException("El clon de Moro no pertenece a esta campaña");
        return clone.copy();
    }

    /**
     * Marks an NPC as the campaign character by setting its name and the model marker that
     * isOwnClone checks. Unless an option already targets dialog 710010, it adds a type-1 option
     * to it in the lowest free slot. It then flags a client update and registers the NPC with
     * UniqueNpcManager along with its killed state.
     */
    public static void adopt(EntityCustomNpc npc) {
        npc.display.setName("Moro");
        npc.modelData.extra.putString("PibeCampaignCharacter", "moro");
        boolean present = npc.dialogs.values().stream().anyMatch(candidate -> candidate.dialogId == 710010);
        if (!present) {
            // Lowest free slot: with slots {0,1,3} in use, the new option goes to 2.
            int slot = 0;
            while (npc.dialogs.containsKey(slot)) slot++;
            DialogOption option = new DialogOption();
            option.dialogId = 710010;
            option.title = "Hablar con Moro";
            option.slot = slot;
            option.optionType = 1;
            npc.dialogs.put(slot, option);
        }
        npc.updateClient = true;
        UniqueNpcManager.remember(npc, npc.isKilled());
    }
}
