/*
 * Runs the Etapalotl campaign NPC in two variants: the prisoner, tagged FIRST, and the merchant,
 * tagged ID. The PibeCampaignCharacter string in the model's extra data tells them apart. install
 * writes CustomNPCs clone files and links the extra dialog, and it marks the world done only after
 * a full pass. tick retries install, spawns the prisoner near the adventure origin once the prison
 * exists, and shows first-meeting titles and a prison message. The event handlers take over player
 * clicks and send them to CompanionDialogs, and they record actors in CampaignState as NPCs join.
 * The static autoAdding flag must stay set across this class's own addFreshEntity call.
 */
package dev.minetia.npcplus.adventure;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.logging.LogUtils;

import dev.minetia.npcplus.npc.CampaignContent;
import dev.minetia.npcplus.story.CampaignState;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.util.NBTJsonUtil;

@EventBusSubscriber(modid = "npcplus")
public final class EtapalotlActors {
    /**
     * Tag for the merchant variant, and also the CampaignState actor key that remember uses for
     * both variants.
     */
    public static final String ID = "etapalotl";
    /**
     * Tag for the prisoner variant; only this variant gets its AI switched off and can switch the
     * world to manual mode.
     */
    public static final String FIRST = "etapalotl_encuentro";
    // Set while this class spawns the prisoner itself, so the join event doesn't treat it as a manual placement
    private static boolean autoAdding;

    /**
     * Matches either variant by its tag; any entity that is not an EntityCustomNpc returns false.
     */
    public static boolean isEtap(Entity entity) {
        return entity instanceof EntityCustomNpc npc &&
                (ID.equals(npc.modelData.extra.getString("PibeCampaignCharacter")) ||
                        FIRST.equals(npc.modelData.extra.getString("PibeCampaignCharacter")));
    }

    /**
     * Finds the recorded actor's UUID in every server level; returns null when no actor is
     * recorded or when the entity is not currently loaded in any level.
     */
    public static EntityCustomNpc loaded(MinecraftServer server) {
        CampaignState.Actor actor = AdventureWorld.state(server).actor(ID);
        if (actor == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(actor.uuid()) instanceof EntityCustomNpc npc) return npc;
        }
        return null;
    }

    /**
     * Returns the prisoner nearest to the player, by squared distance, inside the player's box
     * widened by 8 blocks on each side, or null if none is there.
     */
    public static EntityCustomNpc closestFirst(ServerPlayer player) {
        return player.serverLevel().getEntitiesOfClass(EntityCustomNpc.class,
                player.getBoundingBox().inflate(8.0),
                npc -> FIRST.equals(npc.modelData.extra.getString("PibeCampaignCharacter"))
        ).stream().min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
    }

    /**
     * Replaces the ID actor record with this NPC's UUID, dimension, position and its negated
     * isAlive() value, whichever variant the NPC is.
     */
    public static void remember(EntityCustomNpc npc) {
        AdventureWorld.state(npc.getServer()).actor(ID, new CampaignState.Actor(
                npc.getUUID(), npc.level().dimension().location().toString(),
                npc.getX(), npc.getY(), npc.getZ(), !npc.isAlive()));
    }

    /**
     * Re-reads the bundled JSON on every call and throws if the resource is absent. It strips
     * UUID, position, motion, brain and dialog options, so each entity or clone made from it gets
     * a fresh identity. It then fixes the entity id, invulnerability, name, the title for the
     * chosen variant, role and job 0, and the character tag.
     */
    private static CompoundTag template(boolean first) throws Exception {
        CompoundTag npc;
        try (InputStream input = EtapalotlActors.class.getResourceAsStream("/assets/npcplus/campaign/Etapalotl.json")) {
            if (input == null) throw new IllegalStateException("Falta Etapalotl.json");
            npc = NBTJsonUtil.Convert(new String(input.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (String key : new String[]{"UUID", "UUIDMost", "UUIDLeast", "Pos", "Motion", "Brain", "NPCDialogOptions"})
            npc.remove(key);
        npc.putString("id", "customnpcs:customnpc");
        npc.putBoolean("Invulnerable", true);
        npc.putString("Name", "Etapalotl");
        npc.putString("Title", first ? "El Mercante · Prisionero" : "El Mercante");
        npc.putInt("Role", 0);
        npc.putInt("NpcJob", 0);
        // The extra tag is put back into the model and the model into the NPC, because a compound
        // that getCompound creates for a missing key is not attached to its parent.
        CompoundTag model = npc.getCompound("NpcModelData");
        CompoundTag extra = model.getCompound("ExtraData");
        extra.putString("PibeCampaignCharacter", first ? FIRST : ID);
        model.put("ExtraData", extra);
        npc.put("NpcModelData", model);
        return npc;
    }

    /**
     * Ends at once when the installed flag is set. When the controllers are not ready or dialog
     * 710010 is missing, it returns before setting the flag, so the next call from tick tries
     * again.
     */
    private static void install(MinecraftServer server) throws Exception {
        CampaignState state = AdventureWorld.state(server);
        if (state.worldFlag("etapalotl_clones_installed")) return;
        if (ServerCloneController.Instance == null || DialogController.instance == null) return;

        // The clone files go in category folder "1". Each is written only if absent, so edits made
        // in game to an existing file are kept.
        Path category = ServerCloneController.Instance.getDir().toPath().resolve("1");
        Files.createDirectories(category);
        for (boolean first : new boolean[]{true, false}) {
            Path file = category.resolve(first ? "Etapalotl_Primer_Encuentro.json" : "Etapalotl_Mercante.json");
            if (!Files.exists(file)) NBTJsonUtil.SaveFile(file.toFile(), template(first));
        }
        Path manu = category.resolve("ManuJake_Primer_Encuentro.json");
        if (!Files.exists(manu)) {
            // ManuJake's clone starts from CampaignContent's resource clone, not from template,
            // and gets its own name, title, role, job and tag.
            CompoundTag npc = CampaignContent.resourceClone();
            npc.putString("Name", "ManuJake");
            npc.putString("Title", "Enfermero y compañero");
            npc.putInt("Role", 0);
            npc.putInt("NpcJob", 0);
            CompoundTag model = npc.getCompound("NpcModelData");
            CompoundTag extra = model.getCompound("ExtraData");
            extra.putString("PibeCampaignCharacter", "manujake");
            model.put("ExtraData", extra);
            npc.put("NpcModelData", model);
            NBTJsonUtil.SaveFile(manu.toFile(), npc);
        }
        ServerCloneController.Instance.lastLoaded = System.currentTimeMillis();

        DialogController dialogs = DialogController.instance;
        Dialog prison = dialogs.dialogs.get(710010);
        if (prison == null) return;
        // The generated dialog keeps a fixed id, and it is created in the prison dialog's category
        // only if that id is free.
        int generatedId = 710090;
        Dialog generated = dialogs.dialogs.get(generatedId);
        if (generated == null) {
            generated = new Dialog(prison.category);
            generated.id = generatedId;
            generated.title = "El refugio de Moro";
            generated.quest = -1;
            generated.text = "¿Has notado la calma? Mantengo un velo de magia alrededor de mi hogar. "
                    + "En este cuadro de cuarenta pasos por lado impido que aparezcan criaturas hostiles. "
                    + "No detiene a las que lleguen caminando desde fuera, así que no bajes del todo la guardia. "
                    + "Si necesitas tomar un respiro, puedes quedarte cerca. Siempre habrá un lugar para ti.";
            dialogs.saveDialog(server.registryAccess(), prison.category, generated);
        }
        // The option is added only while the generated dialog sits in the Campana_Moro category
        // and no prison option already points to it, so repeated installs add no duplicates.
        if (generated.category != null && "Campana_Moro".equals(generated.category.title)
                && prison.options.values().stream().noneMatch(option -> option.dialogId == generatedId)) {
            DialogOption option = new DialogOption();
            option.title = "¿Por qué no aparecen monstruos cerca?";
            option.optionType = 1;
            option.dialogId = generatedId;
            // The new slot is one past the highest key in use: keys 0, 1 and 3 give slot 4, and an
            // empty map gives 0 through orElse(-1).
            option.slot = prison.options.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            prison.options.put(option.slot, option);
            dialogs.saveDialog(server.registryAccess(), prison.category, prison);
        }

        // This is reached only when no earlier return fired, so every retry before it repeats the
        // idempotent steps above.
        state.worldFlag("etapalotl_clones_installed", true);
    }

    /**
     * Runs once per player, guarded by the etapalotl_met progress flag. The timings are 10 ticks
     * fade-in, 70 ticks stay and 20 ticks fade-out. The subtitle goes out before the title text,
     * so it is already set when the title appears.
     */
    public static void title(ServerPlayer player) {
        CampaignState.PlayerProgress progress = AdventureWorld.state(player.getServer()).player(player.getUUID());
        if (progress.flag("etapalotl_met")) return;
        progress.flag("etapalotl_met", true);
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("El Mercante").withStyle(ChatFormatting.GOLD)));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("Etapalotl")));
    }

    /**
     * Talking to the prisoner before the prison is built switches the world to manual mode; after
     * that, the prisoner and the merchant open different CompanionDialogs flows.
     */
    public static void interact(ServerPlayer player, EntityCustomNpc npc) {
        title(player);
        if (FIRST.equals(npc.modelData.extra.getString("PibeCampaignCharacter"))) {
            if (!AdventureWorld.state(player.getServer()).worldFlag("prison_built"))
                AdventureWorld.state(player.getServer()).worldFlag("adventure_manual", true);
            CompanionDialogs.prisoner(player, npc);
        } else {
            CompanionDialogs.merchant(player, npc);
        }
    }

    /**
     * The click is cancelled with SUCCESS for every hand, so the NPC's default CustomNPCs
     * interaction never runs. The dialog opens only for the main hand on the server, so one click
     * does not open it twice. Players for whom CompanionDialogs.editing is true pass through
     * untouched.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        if (isEtap(event.getTarget()) && !CompanionDialogs.editing(event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (event.getEntity() instanceof ServerPlayer player && event.getHand() == InteractionHand.MAIN_HAND)
                interact(player, (EntityCustomNpc) event.getTarget());
        }
    }

    /**
     * The same handling for the specific-interaction event, which fires separately; cancelling
     * both keeps either path from reaching the NPC's default behaviour.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void specific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (isEtap(event.getTarget()) && !CompanionDialogs.editing(event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (event.getEntity() instanceof ServerPlayer player && event.getHand() == InteractionHand.MAIN_HAND)
                interact(player, (EntityCustomNpc) event.getTarget());
        }
    }

    public static void tick(MinecraftServer server) {
        try {
            install(server);
            RescueStory.install(server);
        }
        catch (Exception exception) {
            // An install failure is logged only once per world, through the warning flag, while
            // tick goes on retrying quietly.
            if (!AdventureWorld.state(server).worldFlag("etapalotl_install_warning")) {
                LogUtils.getLogger().warn("[npcplus] Etapalotl espera instalación", exception);
                AdventureWorld.state(server).worldFlag("etapalotl_install_warning", true);
            }
        }

        CampaignState state = AdventureWorld.state(server);
        EntityCustomNpc firstEtap = loaded(server);
        // The prisoner spawns only when none is loaded, manual mode is off, the prison is built
        // and no actor is recorded. Once remember or cloneJoined stores an actor, this block no
        // longer runs.
        if (firstEtap == null && !AdventureWorld.manual(server) && state.worldFlag("prison_built") && state.actor(ID) == null) {
            // The position is the origin offset by (12, 1, 5); for example, origin (100, 64, 200)
            // gives (112, 65, 205), and setPos below centres the NPC at 112.5, 65, 205.5.
            BlockPos spawn = AdventureWorld.origin(server).offset(12, 1, 5);
            ServerLevel level = server.overworld();
            // Chunk coordinates come from shifting by 4, for example 112 >> 4 = 7 and 205 >> 4 =
            // 12. If that chunk is not loaded, tick returns early, skips the player loop this time
            // and tries again on its next call.
            if (!level.hasChunk(spawn.getX() >> 4, spawn.getZ() >> 4)) return;
            try {
                Entity entity = EntityType.create(template(true), level).orElse(null);
                if (entity instanceof EntityCustomNpc npc) {
                    npc.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
                    npc.ais.setStartPos(spawn);
                    npc.setPersistenceRequired();
                    npc.setInvulnerable(true);
                    npc.setNoAi(true);
                    npc.dialogs.clear();
                    // The join event fires inside addFreshEntity, so autoAdding must be true
                    // during that call, or cloneJoined would treat the spawn as manual placement.
                    // The finally block clears it even if the add throws.
                    autoAdding = true;
                    try {
                        // The NPC is recorded and used for the title check only when the level
                        // accepted it.
                        if (level.addFreshEntity(npc)) {
                            remember(npc);
                            firstEtap = npc;
                        }
                    } finally {
                        autoAdding = false;
                    }
                }
            } catch (Exception exception) {
                LogUtils.getLogger().warn("[npcplus] No se pudo crear Etapalotl", exception);
            }
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // 100 is 10 squared, so the title shows within 10 blocks of the loaded Etapalotl in
            // the same level.
            if (firstEtap != null && player.level() == firstEtap.level() && player.distanceToSqr(firstEtap) < 100.0) {
                title(player);
            }
            CampaignState.PlayerProgress progress = state.player(player.getUUID());
            // Shown once per player within 15 blocks (225 = 15 squared) of the origin's centre in
            // the overworld after the prison is built. AdventureWorld.released picks the text, and
            // true puts it on the action bar.
            if (!progress.flag("friends_prison_seen") && state.worldFlag("prison_built") &&
                    player.level() == server.overworld() &&
                    player.distanceToSqr(AdventureWorld.origin(server).getCenter()) < 225.0) {
                progress.flag("friends_prison_seen", true);
                player.displayClientMessage(Component.literal(AdventureWorld.released(server)
                        ? "El viejo puesto · Los viajeros ya están a salvo"
                        : "Escuchas voces tras los barrotes. Habla con los prisioneros."), true);
            }
        }
    }

    @SubscribeEvent
    public static void cloneJoined(EntityJoinLevelEvent event) {
        // Only custom NPCs joining a server level are handled, and nothing happens while the
        // campaign is disabled.
        if (!(event.getLevel() instanceof ServerLevel level) ||
                !(event.getEntity() instanceof EntityCustomNpc npc)) return;
        CampaignState state = AdventureWorld.state(level.getServer());
        if (!state.enabled()) return;

        String role = npc.modelData.extra.getString("PibeCampaignCharacter");
        // A freshly placed Etapalotl, not one loaded from disk, gets movement type 0, returns
        // home, and a home set to its current block; the prisoner also loses its AI.
        if (isEtap(npc) && !event.loadedFromDisk()) {
            npc.setInvulnerable(true);
            npc.ais.setMovingType(0);
            npc.ais.setReturnsHome(true);
            npc.ais.setStartPos(npc.blockPosition());
            if (FIRST.equals(role)) npc.setNoAi(true);
        }
        // A prisoner placed in any way other than this class's own spawn switches the world to
        // manual mode.
        if (FIRST.equals(role) && !autoAdding && !event.loadedFromDisk()) {
            state.worldFlag("adventure_manual", true);
        }
        // The first Etapalotl of either variant to join becomes the recorded actor, and later ones
        // do not replace it. ManuJake is recorded the same way, always with false as the last
        // field.
        if (isEtap(npc) && state.actor(ID) == null) remember(npc);
        if ("manujake".equals(role) && state.actor("manujake") == null) {
            state.actor("manujake", new CampaignState.Actor(
                    npc.getUUID(), level.dimension().location().toString(), npc.getX(), npc.getY(), npc.getZ(), false));
        }
    }

    @SubscribeEvent
    public static void serverStarted(ServerStartedEvent event) {
        // This is the first install attempt; a failure here is only logged, and tick retries.
        try {
            install(event.getServer());
        } catch (Exception exception) {
            LogUtils.getLogger().warn("[npcplus] Los clones de Etapalotl se instalarán cuando la campaña esté lista", exception);
        }
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // The base command picks the first Etapalotl found within 8 blocks of the player's box,
        // not the nearest one. It needs a player source, as every subcommand does.
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal("etapalotl")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    EntityCustomNpc npc = player.serverLevel().getEntitiesOfClass(
                            EntityCustomNpc.class, player.getBoundingBox().inflate(8.0), EtapalotlActors::isEtap
                    ).stream().findFirst().orElse(null);
                    if (npc != null) interact(player, npc);
                    else player.sendSystemMessage(Component.literal("Acércate a Etapalotl para hablar o comerciar."));
                    return 1;
                });
        // liberar has no permission requirement, unlike the placement subcommands.
        command.then(Commands.literal("liberar").executes(context -> {
            AdventureWorld.release(context.getSource().getPlayerOrException());
            return 1;
        }));
        // Sets manual mode and tries install at once, so the clone files named in the reply exist
        // when possible; an install failure is only logged.
        command.then(Commands.literal("modo_manual").requires(source -> source.hasPermission(2)).executes(context -> {
            AdventureWorld.state(context.getSource().getServer()).worldFlag("adventure_manual", true);
            try { install(context.getSource().getServer()); } catch (Exception exception) {
                LogUtils.getLogger().warn("[npcplus] No se pudieron preparar los clones manuales", exception);
            }
            context.getSource().getPlayerOrException().sendSystemMessage(Component.literal(
                    "Colocación automática de la prisión desactivada. Clones en pestaña 1 del hacha: " +
                            "Etapalotl_Primer_Encuentro y Etapalotl_Mercante" +
                            ". Las construcciones existentes se conservan."));
            return 1;
        }));
        // modo_auto and generar both call PrisonPlacement.request and report its status; only the
        // reply text differs.
        command.then(Commands.literal("modo_auto").requires(source -> source.hasPermission(2)).executes(context -> {
            MinecraftServer server = context.getSource().getServer();
            PrisonPlacement.request(server);
            context.getSource().getPlayerOrException().sendSystemMessage(Component.literal(
                    "Colocación automática activada. " + PrisonPlacement.status(server)));
            return 1;
        }));
        command.then(Commands.literal("generar").requires(source -> source.hasPermission(2)).executes(context -> {
            MinecraftServer server = context.getSource().getServer();
            PrisonPlacement.request(server);
            context.getSource().getPlayerOrException().sendSystemMessage(Component.literal(PrisonPlacement.status(server)));
            return 1;
        }));
        // Shows RescueStory's current lead for this player, prefixed with the speaker name.
        command.then(Commands.literal("pista").executes(context -> {
            ServerPlayer player = context.getSource().getPlayerOrException();
            player.sendSystemMessage(Component.literal("Moro: " + RescueStory.lead(player)));
            return 1;
        }));
        // Reports the placement status without requesting placement.
        command.then(Commands.literal("ubicacion").requires(source -> source.hasPermission(2)).executes(context -> {
            context.getSource().getPlayerOrException().sendSystemMessage(Component.literal(PrisonPlacement.status(context.getSource().getServer())));
            return 1;
        }));
        event.getDispatcher().register(command);
    }
}
