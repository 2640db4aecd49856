// Stand-in for CustomNPCs' NoppesUtilServer: showing a dialog or a quest's completion to a player (printed
// through the host's output, and opened on Dev's client as its packet would on the next tick), and what the
// client sends back: the selected dialog option and the confirmed quest. Only what npcplus calls.
package noppes.npcs;

import java.util.TreeMap;
import java.util.function.Consumer;

import host.Log;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.client.gui.player.GuiDialogInteract;
import noppes.npcs.client.gui.player.GuiQuestCompletion;
import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestData;
import noppes.npcs.entity.EntityNPCInterface;

public class NoppesUtilServer {
    // The wand opens the NPC editor on the player's client at its display tab.
    public static void sendOpenGui(Player player, EntityNPCInterface npc) {
        net.minecraft.client.Minecraft.getInstance().setScreen(new noppes.npcs.client.gui.mainmenu.GuiNpcDisplay(npc));
    }

    public static void openDialog(Player player, EntityNPCInterface npc, Dialog dialog) {
        PlayerData.get(player).dialogId = dialog.id;
        if (dialog.quest >= 0 && PlayerQuestController.canQuestBeAccepted(player, dialog.quest))
            PlayerQuestController.addActiveQuest(QuestController.instance.quests.get(dialog.quest), player);
        Dialog shown = dialog.copy(player);
        String name = player.getScoreboardName();
        Log.message(name + " dialog", shown.title + ": " + shown.text);
        new TreeMap<>(shown.options).forEach((slot, option) -> Log.message(name + " option", slot + ": " + option.title));
        client(player, mc -> {
            if (mc.screen instanceof GuiDialogInteract open && open.npc == npc) open.appendDialog(shown);
            else mc.setScreen(new GuiDialogInteract(npc, shown));
        });
    }

    // An option that leads to a dialog opens it; any other option ends the conversation.
    public static void dialogSelected(ServerPlayer player, EntityNPCInterface npc, int dialogId, int slot) {
        Dialog dialog = DialogController.instance.dialogs.get(dialogId);
        DialogOption option = dialog == null || PlayerData.get(player).dialogId != dialogId ? null : dialog.options.get(slot);
        if (option == null) return;
        if (option.optionType == 1 && option.isAvailable(player)) openDialog(player, npc, option.getDialog());
        else client(player, mc -> {
            if (mc.screen instanceof GuiDialogInteract) mc.setScreen(null);
        });
    }

    public static void openQuestCompletion(Player player, Quest quest) {
        client(player, mc -> mc.setScreen(new GuiQuestCompletion(quest)));
    }

    // The confirmed quest is finished if it is still active and done, and its reward paid.
    public static void questCompletion(ServerPlayer player, int id) {
        QuestData active = PlayerData.get(player).questData.activeQuests.get(id);
        if (active == null || !active.quest.questInterface.isCompleted(player)) return;
        active.quest.questInterface.handleComplete(player);
        PlayerQuestController.setQuestFinished(active.quest, player);
        if (!PlayerData.get(player).questData.activeQuests.containsKey(id)) player.giveExperiencePoints(active.quest.rewardExp);
    }

    private static void client(Player player, Consumer<Minecraft> task) {
        Minecraft mc = Minecraft.getInstance();
        CustomNpcs.Server.execute(() -> {
            if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) task.accept(mc);
        });
    }
}
