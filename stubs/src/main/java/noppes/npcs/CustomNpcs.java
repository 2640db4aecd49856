// Stand-in for CustomNPCs' main class CustomNpcs: its server lifecycle listeners (controllers, player data)
// and its /noppes admin commands; only what npcplus needs.
package noppes.npcs;

import java.io.File;
import java.util.Arrays;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import noppes.npcs.api.wrapper.PlayerWrapper;
import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.Quest;

public class CustomNpcs {
    public static MinecraftServer Server;

    public static File getLevelSaveDirectory(String name) {
        File dir = Server.getWorldPath(LevelResource.ROOT).resolve("customnpcs").resolve(name).toFile();
        dir.mkdirs();
        return dir;
    }

    public static File[] files(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    @SubscribeEvent
    public static void aboutToStart(ServerAboutToStartEvent event) {
        Server = event.getServer();
        QuestController.instance = new QuestController();
        QuestController.instance.load();
        DialogController.instance = new DialogController();
        DialogController.instance.load(Server.registryAccess());
        FactionController.instance = new FactionController();
        ServerCloneController.Instance = new ServerCloneController();
    }

    @SubscribeEvent
    public static void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        PlayerData.get(event.getEntity());
    }

    @SubscribeEvent
    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        PlayerData.save(event.getEntity().getUUID(), true);
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        PlayerData.saveAll();
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        PlayerData.clear();
        QuestController.instance = null;
        DialogController.instance = null;
        FactionController.instance = null;
        ServerCloneController.Instance = null;
        Server = null;
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("noppes").requires(source -> source.hasPermission(2))
                .then(Commands.literal("quest")
                        .then(Commands.literal("start").then(target("quest", c -> quest(c, true))))
                        .then(Commands.literal("finish").then(target("quest", c -> quest(c, false)))))
                .then(Commands.literal("faction").then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("faction", IntegerArgumentType.integer()).then(Commands.literal("add")
                                .then(Commands.argument("points", IntegerArgumentType.integer()).executes(c -> {
                                    Faction faction = FactionController.instance.getFaction(IntegerArgumentType.getInteger(c, "faction"));
                                    if (faction == null) return fail(c, "Unknown faction " + IntegerArgumentType.getInteger(c, "faction"));
                                    PlayerData.get(EntityArgument.getPlayer(c, "player")).factionData
                                            .increasePoints(faction, IntegerArgumentType.getInteger(c, "points"));
                                    return 1;
                                }))))))
                .then(Commands.literal("dialog").then(Commands.literal("show").then(target("dialog", c -> {
                    Dialog dialog = DialogController.instance.dialogs.get(IntegerArgumentType.getInteger(c, "dialog"));
                    if (dialog == null) return fail(c, "Unknown dialog " + IntegerArgumentType.getInteger(c, "dialog"));
                    NoppesUtilServer.openDialog(EntityArgument.getPlayer(c, "player"), null, dialog);
                    return 1;
                })))));
    }

    private static ArgumentBuilder<CommandSourceStack, ?> target(String id, Command<CommandSourceStack> command) {
        return Commands.argument("player", EntityArgument.player()).then(Commands.argument(id, IntegerArgumentType.integer()).executes(command));
    }

    private static int quest(CommandContext<CommandSourceStack> c, boolean start) throws CommandSyntaxException {
        int id = IntegerArgumentType.getInteger(c, "quest");
        Quest quest = QuestController.instance.quests.get(id);
        if (quest == null) return fail(c, "Unknown quest " + id);
        ServerPlayer player = EntityArgument.getPlayer(c, "player");
        if (start) new PlayerWrapper(player).startQuest(id);
        else PlayerQuestController.setQuestFinished(quest, player);
        return 1;
    }

    private static int fail(CommandContext<CommandSourceStack> c, String message) {
        c.getSource().sendFailure(Component.literal(message));
        return 0;
    }
}
