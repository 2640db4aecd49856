/*
 * Registers the /cnpcplus command tree when NeoForge fires its command registration event. The
 * tree has branches for campaign story state, the unique Moro NPC, requirement rules, the
 * settlement, and a top-level shortcut that locates the house. Almost every leaf wraps its work in
 * run(), so a returned string becomes a chat message and a thrown exception becomes a failure
 * message. Each leaf reads and writes campaign state through state(), which fetches it from the
 * server's saved data on every call. Permission level 2 guards start, pause, set, player, npc,
 * rules and settlement, while story status and the top-level locate moro are open to anyone.
 */
package dev.minetia.npcplus.story;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.minetia.npcplus.npc.CampaignContent;
import dev.minetia.npcplus.npc.UniqueNpcManager;
import dev.minetia.npcplus.world.SettlementManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import noppes.npcs.entity.EntityCustomNpc;

/**
 * The annotation subscribes the static register method to the event bus for mod id npcplus, so the
 * whole tree is built again each time commands are registered.
 */
@EventBusSubscriber(modid = "npcplus")
public final class CampaignCommands {
    /**
     * The private constructor means the class only ever serves as a holder for static command
     * handlers.
     */
    private CampaignCommands() {
    }

    /**
     * Runs an action and turns it into a Brigadier result. A returned string is sent as a system
     * message and gives 1. Any thrown exception is sent as a failure and gives 0.
     */
    private static int run(CommandSourceStack source, Action action) {
        try {
            // The action runs before anything is sent, so an action that throws produces only the
            // failure message and never a success line.
            String message = action.run();
            source.sendSystemMessage(Component.literal(message));
            return 1;
        } catch (Exception error) {
            // Exceptions with no message, such as an IllegalArgumentException built from a null
            // error text, fall back to a generic Spanish message instead of sending "null".
            source.sendFailure(Component.literal(error.getMessage() == null ? "No se pudo completar la operación" : error.getMessage()));
            return 0;
        }
    }

    /**
     * The state is looked up again on every call rather than cached, so each command sees and
     * changes the state currently held by the server's saved data.
     */
    private static CampaignState state(CommandSourceStack source) {
        return CampaignSavedData.get(source.getServer()).state();
    }

    /**
     * Reports where Moro's house is. This is called directly rather than through run(), so a
     * pending house sends its message but still returns 0.
     */
    private static int locateHouse(CommandSourceStack source) {
        CampaignState state = state(source);
        CampaignState.Site site = state.settlement();
        if (site == null) {
            // The checks run in a fixed priority: auto-start error first, then pause, then
            // structure error, then missing terrain, and only otherwise the "preparing" text. For
            // example, a paused world that also has estructura_error reports the pause.
            String reason = state.worldFlag("campaign_auto_start_error")
                    ? "Inicio automático pendiente: " + CampaignBootstrap.error()
                    : !state.enabled()
                            ? "La campaña está pausada. Un administrador puede usar /cnpcplus story start"
                            : state.worldFlag("estructura_error")
                                    ? "Error de estructura: " + SettlementManager.error()
                                    : state.worldFlag("asentamiento_sin_terreno")
                                            ? "No hay terreno apropiado; explora alrededor del spawn y usa /cnpcplus settlement retry"
                                            : "Preparando el claro; la casa estará aproximadamente a 250"
                                                    + " bloques del spawn. Abre M para ver el estado · "
                                                    + SettlementManager.phase();
            source.sendSystemMessage(Component.literal("Casa de Moro todavía pendiente. " + reason));
            return 0;
        }
        String position = site.x() + " " + site.y() + " " + site.z();
        // Only a recorded moro_house_stage_1 structure counts as placed; a site without it is only
        // a reserved location.
        String status = state.structures().contains("moro_house_stage_1")
                ? "colocada"
                : "ubicación reservada, colocación pendiente";
        // Integer division gives the center, so a site at x=100 with width=31 has centerX = 100 +
        // 15 = 115.
        int centerX = site.x() + site.width() / 2;
        int centerZ = site.z() + site.depth() / 2;
        // The base position is appended as copy-on-click text, so a player can paste the
        // coordinates directly.
        source.sendSystemMessage(Component.literal("Casa de Moro · minecraft:overworld · " + status
                + "\nCentro del terreno: X=" + centerX + " Z=" + centerZ + " · Base de la construcción: ").append(
                ComponentUtils.copyOnClickText(position)));
        return 1;
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> status = Commands.literal("status")
                .executes(context -> run(context.getSource(), () -> {
                    CampaignState state = state(context.getSource());
                    String message = (state.enabled() ? "Campaña activa" : "Campaña desactivada")
                            + " · Capítulo " + state.chapter() + ": " + StoryChapters.name(state.chapter());
                    Entity entity = context.getSource().getEntity();
                    // The iron, diamond and netherite tier flags are added only when a player runs
                    // the command; a console or command block sees just the enabled state and the
                    // chapter.
                    if (entity instanceof ServerPlayer player) {
                        CampaignState.PlayerProgress progress = state.player(player.getUUID());
                        message += " · Hierro: " + progress.flag("tier_hierro")
                                + " · Diamante: " + progress.flag("tier_diamante")
                                + " · Netherite: " + progress.flag("tier_netherite");
                    }
                    return message;
                }));

        var start = Commands.literal("start").requires(source -> source.hasPermission(2)).executes(context -> run(
                context.getSource(), () -> {
                    CampaignBootstrap.start(context.getSource().getServer());
                    return "Campaña iniciada. El claro del pueblo y la casa de Moro se prepararán automáticamente "
                            + "cerca del spawn. El clon Moro_Campana sigue disponible en Servidor, pestaña 1.";
                }));
        var pause = Commands.literal("pause").requires(source -> source.hasPermission(2))
                .executes(context -> run(context.getSource(), () -> {
                    // Pausing keeps progress and existing NPCs; the pause itself is stored through
                    // CampaignActivation on the saved state.
                    CampaignActivation.paused(state(context.getSource()));
                    return "Campaña pausada; se conserva el progreso y los NPC existentes. La pausa también se "
                            + "respeta al volver a abrir el mundo";
                }));
        // Brigadier bounds the argument to 0..MAX_CHAPTER, so an out-of-range chapter is rejected
        // while parsing and the setter never sees it.
        var chapter = Commands.literal("chapter").then(Commands.argument("number", IntegerArgumentType.integer(0, CampaignState.MAX_CHAPTER))
                .executes(context -> run(context.getSource(), () -> {
                    state(context.getSource()).chapter(IntegerArgumentType.getInteger(context, "number"));
                    return "Capítulo actualizado";
                })));
        // This world-level "flag" is attached under "set", while a second "flag" literal below is
        // attached under "player <player>"; the same literal name lives on different parents. Keys
        // use word(), so they cannot contain spaces.
        var worldFlag = Commands.literal("flag").then(Commands.argument("key", StringArgumentType.word())
                .then(Commands.argument("value", BoolArgumentType.bool()).executes(context -> run(
                        context.getSource(), () -> {
                            state(context.getSource()).worldFlag(StringArgumentType.getString(context, "key"),
                                    BoolArgumentType.getBool(context, "value"));
                            return "Estado del mundo actualizado";
                        }))));
        // Values are parsed as longs, so any 64-bit integer is accepted, including negatives.
        var worldVariable = Commands.literal("variable").then(Commands.argument("key", StringArgumentType.word())
                .then(Commands.argument("value", LongArgumentType.longArg()).executes(context -> run(
                        context.getSource(), () -> {
                            state(context.getSource()).worldVariable(StringArgumentType.getString(context, "key"),
                                    LongArgumentType.getLong(context, "value"));
                            return "Variable del mundo actualizada";
                        }))));
        var playerFlag = Commands.literal("flag").then(Commands.argument("key", StringArgumentType.word())
                .then(Commands.argument("value", BoolArgumentType.bool()).executes(context -> run(
                        context.getSource(), () -> {
                            // The "player" argument is declared on the enclosing personal node, so
                            // this handler only works while attached beneath "player <player>".
                            ServerPlayer player = EntityArgument.getPlayer(context, "player");
                            state(context.getSource()).player(player.getUUID())
                                    .flag(StringArgumentType.getString(context, "key"), BoolArgumentType.getBool(context, "value"));
                            return "Estado personal actualizado";
                        }))));
        var playerVariable = Commands.literal("variable").then(Commands.argument("key", StringArgumentType.word())
                .then(Commands.argument("value", LongArgumentType.longArg()).executes(context -> run(
                        context.getSource(), () -> {
                            ServerPlayer player = EntityArgument.getPlayer(context, "player");
                            state(context.getSource()).player(player.getUUID())
                                    .variable(StringArgumentType.getString(context, "key"), LongArgumentType.getLong(context, "value"));
                            return "Variable personal actualizada";
                        }))));
        // The personal branch holds the per-player flag and variable setters, keyed by the target
        // player's UUID.
        var personal = Commands.literal("player").requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player()).then(playerFlag).then(playerVariable));
        // Only the "set" subtree and "player" need level 2 here; start and pause carry their own
        // requirement and status carries none.
        var story = Commands.literal("story").then(status).then(start).then(pause).then(
                Commands.literal("set").requires(source -> source.hasPermission(2))
                        .then(chapter).then(worldFlag).then(worldVariable))
                .then(personal);

        var spawn = Commands.literal("spawn").then(Commands.literal("moro").executes(context -> run(
                context.getSource(), () -> {
                    // Campaign content is installed before spawning, and Moro is spawned at the
                    // executing source's position.
                    CampaignContent.install(context.getSource().getServer());
                    UniqueNpcManager.spawn(context.getSource().getLevel(), context.getSource().getPosition());
                    return "Moro preparado en tu posición";
                })));
        var respawn = Commands.literal("respawn").then(Commands.literal("moro").executes(context -> run(
                context.getSource(), () -> {
                    // Respawning uses Moro's recorded location, not the caller's position.
                    UniqueNpcManager.respawn(context.getSource().getServer());
                    return "Moro recuperado en su ubicación registrada";
                })));
        var locate = Commands.literal("locate").then(Commands.literal("moro").executes(context -> run(
                context.getSource(), () -> {
                    // Moro's location comes from the recorded actor state, so it can be reported
                    // even when his chunks are not loaded.
                    CampaignState.Actor actor = state(context.getSource()).actor("moro");
                    if (actor == null) {
                        return "Moro todavía no tiene una ubicación registrada";
                    }
                    // Coordinates are floored, so x = -0.5 is shown as -1 rather than truncated to
                    // 0. A dead actor reports "derrotado" before the loaded check is made.
                    return "Moro · " + actor.dimension() + " · " + (int) Math.floor(actor.x()) + " "
                            + (int) Math.floor(actor.y()) + " " + (int) Math.floor(actor.z())
                            + " · " + (actor.dead() ? "derrotado" : UniqueNpcManager.loaded(context.getSource().getServer()) == null
                            ? "fuera de los chunks cargados" : "cargado");
                })));
        var adopt = Commands.literal("adopt").then(Commands.literal("moro").then(Commands.argument("npc", EntityArgument.entity())
                .executes(context -> run(context.getSource(), () -> {
                    Entity entity = EntityArgument.getEntity(context, "npc");
                    if (entity instanceof EntityCustomNpc npc) {
                        CampaignState.Actor current = state(context.getSource()).actor("moro");
                        // Adoption is refused only when a living Moro with a different UUID is
                        // recorded; adopting the same NPC again or replacing a dead Moro goes
                        // through.
                        if (current != null && !current.dead() && !current.uuid().equals(npc.getUUID())) {
                            throw new IllegalArgumentException("Ya hay un Moro registrado");
                        }
                        CampaignContent.install(context.getSource().getServer());
                        CampaignContent.adopt(npc);
                        return "El NPC ahora es Moro; se conservaron su modelo y configuración";
                    }
                    // Any selected entity that is not a CustomNPCs NPC ends here as a failure.
                    throw new IllegalArgumentException("Selecciona un NPC de CustomNPCs");
                }))));
        var home = Commands.literal("home").then(Commands.literal("moro").executes(context -> run(
                context.getSource(), () -> {
                    UniqueNpcManager.returnHome(context.getSource().getServer());
                    return "Moro ha vuelto a su posición dentro de la casa; conserva su configuración y progreso";
                })));
        var npc = Commands.literal("npc").requires(source -> source.hasPermission(2))
                .then(spawn).then(respawn).then(locate).then(adopt).then(home);

        // The check subcommand returns one of two messages depending on CampaignGates.quest for
        // the given player and quest id. Quest ids below 0 are rejected by the argument type.
        var rules = Commands.literal("rules").requires(source -> source.hasPermission(2))
                .then(Commands.literal("reload").executes(context -> run(context.getSource(), () -> {
                    // A false reload turns the files' error text into a thrown exception, so run()
                    // reports it as a failure and returns 0.
                    if (!CampaignFiles.reload(context.getSource().getServer())) {
                        throw new IllegalArgumentException(CampaignFiles.error());
                    }
                    return "Requisitos recargados";
                })))
                .then(Commands.literal("check").then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("quest", IntegerArgumentType.integer(0))
                                .executes(context -> run(context.getSource(), () -> CampaignGates.quest(
                                        EntityArgument.getPlayer(context, "player"),
                                        IntegerArgumentType.getInteger(context, "quest"))
                                        ? "Cumple los requisitos adicionales de la misión"
                                        : "Todavía no cumple los requisitos adicionales de la misión")))));
        var settlement = Commands.literal("settlement").requires(source -> source.hasPermission(2))
                .then(Commands.literal("status").executes(context -> run(context.getSource(), () -> {
                    CampaignState state = state(context.getSource());
                    CampaignState.Site site = state.settlement();
                    // When a site exists, the report includes the placed structures and the
                    // skipped and written block counts stored as world variables by the last
                    // placement.
                    if (site != null) {
                        return "Casa · " + site.x() + " " + site.y() + " " + site.z()
                                + " · estructuras colocadas: " + state.structures()
                                + " · " + SettlementManager.phase()
                                + " · última colocación: "
                                + state.worldVariable("settlement_last_blocks_skipped")
                                + " bloques iguales omitidos y "
                                + state.worldVariable("settlement_last_blocks_written")
                                + " entradas enviadas al colocador nativo";
                    }
                    // Without a site, this status uses a different order than locateHouse: it
                    // never reports the pause, and it adds a separate case for a missing
                    // moro_house_stage_1.nbt.
                    if (state.worldFlag("campaign_auto_start_error")) {
                        return "Inicio automático pendiente: " + CampaignBootstrap.error();
                    }
                    if (state.worldFlag("estructura_error")) {
                        return "Preparación pendiente: " + SettlementManager.error();
                    }
                    if (state.worldFlag("asentamiento_sin_terreno")) {
                        return "No se encontró terreno apropiado cerca del spawn; "
                                + "/cnpcplus settlement retry vuelve a comprobarlo";
                    }
                    if (state.worldFlag("casa_moro_pendiente")) {
                        return "Casa pendiente: añade moro_house_stage_1.nbt a customnpcs/plus_campaign/structures dentro del mundo";
                    }
                    return "Asentamiento pendiente · " + SettlementManager.phase()
                            + " · candidatos descartados: "
                            + state.worldVariable("settlement_candidates_checked");
                })))
                .then(Commands.literal("locate").executes(context -> locateHouse(context.getSource())))
                .then(Commands.literal("retry").executes(context -> run(context.getSource(), () -> {
                    // Retrying resumes the search while keeping an already placed house, its
                    // location, Moro and progress.
                    SettlementManager.retry(context.getSource().getServer());
                    return "Búsqueda reanudada. Se conservan la casa colocada, su ubicación, Moro y el progreso";
                })));
        // The top-level "locate moro" has no permission requirement and shares locateHouse with
        // "settlement locate", so both give the same report.
        var findHouse = Commands.literal("locate")
                .then(Commands.literal("moro").executes(context -> locateHouse(context.getSource())));

        // All five branches hang off the single root literal cnpcplus.
        event.getDispatcher().register(Commands.literal("cnpcplus").then(story).then(npc).then(rules).then(settlement).then(findHouse));
    }

    /**
     * Unlike Supplier, this interface lets lambdas throw checked exceptions, and run() then
     * reports them as failures.
     */
    private interface Action {
        String run() throws Exception;
    }
}
