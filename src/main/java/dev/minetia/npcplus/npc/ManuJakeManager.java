/*
 * Runs one campaign companion, a CustomNPCs entity marked with a character tag, through clicks,
 * the /manujake command and a server-tick state machine. Clicks and commands lead into menu or
 * action, which check distance, confinement and campaign readiness first. They then check the
 * player's delivery progress, kept in the campaign state, and an ownership claim kept in
 * ManuJakeData. A player who has finished three deliveries and owns the companion can make it
 * follow, wait, hold a tool, or go on a simulated gathering expedition. The tick handler spawns
 * the NPC when no actor is recorded, advances the expedition phases, drives following, and stores
 * the NPC's position every 20 ticks so loaded can find it by UUID.
 */
package dev.minetia.npcplus.npc;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import dev.minetia.npcplus.adventure.AdventureWorld;
import dev.minetia.npcplus.adventure.CompanionDialogs;
import dev.minetia.npcplus.adventure.RefugeMoments;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.story.FriendshipReactions;
import dev.minetia.npcplus.world.HouseProtection;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import noppes.npcs.api.NpcAPI;
import noppes.npcs.entity.EntityCustomNpc;

@EventBusSubscriber(modid = "npcplus")
public final class ManuJakeManager {
    /**
     * Serves as the actor key in the campaign state and as the marker value written into the NPC's
     * model extra data at spawn.
     */
    public static final String ID = "manujake";
    /**
     * Name of the per-player campaign variable holding delivery progress; progress reads it
     * clamped to 0..3.
     */
    private static final String QUEST = "manujake_mission";

    /**
     * Identifies the companion only by the marker in modelData extra data, so the display name
     * plays no part and any CustomNPCs entity with the same marker also matches.
     */
    public static boolean isManu(Entity entity) {
        return entity instanceof EntityCustomNpc npc && ID.equals(npc.modelData.extra.getString("PibeCampaignCharacter"));
    }

    /**
     * Finds the recorded actor's UUID and searches every loaded level for it. Returns null when no
     * actor is recorded, when the entity is not loaded in any level, or when the entity found
     * lacks the marker.
     */
    public static EntityCustomNpc loaded(MinecraftServer server) {
        var actor = CampaignSavedData.get(server).state().actor(ID);
        if (actor == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(actor.uuid());
            if (entity instanceof EntityCustomNpc npc && isManu(npc)) return npc;
        }
        return null;
    }

    /**
     * Writes the actor record: UUID, dimension id, exact coordinates and a dead flag taken from
     * !isAlive. Called after a successful spawn and every 20 ticks from tick.
     */
    private static void remember(EntityCustomNpc npc) {
        CampaignSavedData.get(npc.getServer()).state().actor(ID, new CampaignState.Actor(npc.getUUID(),
                npc.level().dimension().location().toString(), npc.getX(), npc.getY(), npc.getZ(), !npc.isAlive()));
    }

    /**
     * Clamps the stored variable to 3, so any value of 3 or more counts as finished. A stored 5
     * reads as 3, which keeps menu and deliver from indexing past their three-entry arrays.
     */
    private static int progress(ServerPlayer player) {
        return (int) Math.min(3, CampaignSavedData.get(player.getServer()).state().player(player.getUUID()).variable(QUEST));
    }

    /**
     * Has a side effect: when no owner is set and CompanionPolicy.mayClaim allows this player, the
     * player becomes the owner and the data is marked dirty. Merely opening the menu or running
     * estado can therefore claim the companion. The result comes from CompanionPolicy.mayCommand.
     */
    private static boolean owner(ServerPlayer player, ManuJakeData data) {
        if (data.owner == null && CompanionPolicy.mayClaim(player.getGameProfile().getName(), progress(player))) {
            data.owner = player.getUUID();
            data.setDirty();
        }
        return CompanionPolicy.mayCommand(data.owner, player.getUUID(), progress(player));
    }

    private static void say(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal("ManuJake: " + message).withStyle(ChatFormatting.GOLD));
    }

    /**
     * Opens the companion dialog. The checks run in order: the NPC must be loaded and in the same
     * level within 10 blocks (100 is the squared distance), confinement shows the prisoner dialog,
     * and a campaign that is not yet ready shows a reply-less travel message.
     */
    public static void menu(ServerPlayer player) {
        EntityCustomNpc npc = loaded(player.getServer());
        if (npc == null || npc.level() != player.level() || player.distanceToSqr(npc) > 100.0) {
            say(player, "Acércate para hablar conmigo.");
            return;
        }
        if (AdventureWorld.confined(player.getServer())) {
            CompanionDialogs.prisoner(player, npc);
            return;
        }
        if (!AdventureWorld.companionsReady(player.getServer())) {
            CompanionDialogs.show(player, npc, "El camino al refugio",
                    "Primero vamos a reunirnos con Moro. Cuando lleguemos, podremos preparar el botiquín y "
                            + "hablar de mis encargos.\n\nPuedes acompañarnos o ir adelantándote al refugio.",
                    java.util.List.of());
            return;
        }
        String text = FriendshipReactions.manuGreeting(player) + "\n\n";
        var replies = new java.util.ArrayList<CompanionDialogs.Reply>();
        replies.add(CompanionDialogs.answer("Un rato entre amigos", () -> RefugeMoments.menu(player, npc)));
        // Stage is the number of finished deliveries. Stage 0 shows "Encargo 1/3" with tasks[0];
        // the three tasks must stay in the same order as the items and counts in deliver.
        int stage = progress(player);
        if (stage < 3) {
            String[] tasks = {
                    "16 troncos de roble para el refugio y el botiquín.",
                    "32 bloques de roca (cobblestone) para una base resistente.",
                    "8 unidades de carbón para cocinar provisiones y mantener el refugio caliente."
            };
            text += "Encargo " + (stage + 1) + "/3: necesito " + tasks[stage]
                    + "\n\nCada encargo conserva tu progreso individual y entrega 20, 30 y 40 puntos de XP respectivamente, más 3 panes.";
            replies.add(CompanionDialogs.answer("Entregar los materiales del encargo",
                    () -> action(player, "entregar", null)));
        } else {
            ManuJakeData data = ManuJakeData.get(player.getServer());
            text += "Terminaste mis tres encargos. ";
            if (owner(player, data)) {
                // A negative job means the companion is idle; any other value indexes
                // ManuJakeWork.NAMES.
                text += data.job < 0 ? "Estoy disponible." : "Expedición de " + ManuJakeWork.NAMES[data.job] + " en curso.";
                text += "\nHerramienta: " + (data.tool.isEmpty() ? "ninguna" : data.tool.getHoverName().getString())
                        + ".\nGuardado: " + data.stock[0] + " madera, " + data.stock[1] + " roca, " + data.stock[2]
                        + " carbón y " + data.stock[3] + " tierra.";
                // verbs and labels are parallel arrays matched by index. Each reply runs action
                // and then reopens the menu, but only while the NPC is visible, because it hides
                // during the simulated part of an expedition.
                String[] verbs = {"seguir", "esperar", "herramienta", "devolver", "recoger", "regresar"};
                String[] labels = {"Sígueme", "Espera aquí", "Entregar la herramienta de mi mano",
                        "Recuperar mi herramienta", "Recoger materiales", "Regresar de la expedición"};
                for (int i = 0; i < verbs.length; i++) {
                    // The verb is copied into a per-iteration local so each lambda captures its
                    // own verb.
                    String verb = verbs[i];
                    replies.add(CompanionDialogs.answer(labels[i], () -> {
                        action(player, verb, null);
                        if (!npc.isInvisible()) menu(player);
                    }));
                }
                // One reply per gathering job; unlike the replies above, these reopen the menu
                // unconditionally.
                for (String job : ManuJakeWork.NAMES)
                    replies.add(CompanionDialogs.answer("Recolectar " + job, () -> { action(player, "recolectar", job); menu(player); }));
            } else text += "Mis expediciones las dirige Jugador_Ejemplo. Tú siempre tendrás un lugar entre nuestros amigos.";
        }
        replies.add(CompanionDialogs.answer("¿Cómo acabaste en la prisión?",
                () -> CompanionDialogs.show(player, npc, "Una idea casi brillante",
                        "Etapalotl llevaba agua y comida a Moro. Cuando no llegó, seguí el camino. Encontré "
                                + "su carro y pensé que podría sacarlo yo solo.\n\nNo conté con que los saqueadores "
                                + "también tuvieran sitio para mí. La próxima vez mi plan empezará por pedir ayuda.",
                        java.util.List.of(CompanionDialogs.answer("Volver", () -> menu(player))))));
        CompanionDialogs.show(player, npc, "Enfermero y compañero", text, replies);
    }

    /**
     * Reports status to chat. The remaining estimate is in ticks, and adding 1199 before dividing
     * by 1200 (ticks per minute) rounds up. For example, 1300 ticks gives 2499/1200 = 2 minutes,
     * and Math.max keeps the figure at 1 or more. Remaining tool uses are appended only when a
     * tool is held.
     */
    private static void status(ServerPlayer player, ManuJakeData data) {
        say(player, data.job < 0 ? "Estoy disponible. Herramienta: " + (data.tool.isEmpty() ? "ninguna" : data.tool.getHoverName().getString()
                + " · " + (data.tool.getMaxDamage() - data.tool.getDamageValue()) + " usos base restantes")
                : "Expedición: " + ManuJakeWork.NAMES[data.job] + ". Tiempo restante aproximado: "
                + Math.max(1, (data.remainingEstimate + 1199) / 1200) + " min. Uso Durabilidad y Eficiencia; el tiempo puede variar.");
        say(player, "Materiales guardados: " + data.stock[0] + " madera, " + data.stock[1] + " roca, "
                + data.stock[2] + " carbón, " + data.stock[3] + " tierra.");
    }

    /**
     * Runs at highest priority and cancels the event with SUCCESS, so other handlers do not
     * process the click; the exception is a player for whom CompanionDialogs.editing is true. The
     * event is cancelled for both hands, but the menu opens only for the main hand, so one click
     * does not open it twice.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.EntityInteract event) {
            if (!isManu(event.getTarget()) || CompanionDialogs.editing(event.getEntity())) return;
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getEntity() instanceof ServerPlayer player && event.getHand() == InteractionHand.MAIN_HAND
                && !event.getTarget().isInvisible()) menu(player);
    }

    /**
     * Mirrors interact for the position-specific interaction event, so the click is caught
     * whichever of the two events fires.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
            if (!isManu(event.getTarget()) || CompanionDialogs.editing(event.getEntity())) return;
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getEntity() instanceof ServerPlayer player && event.getHand() == InteractionHand.MAIN_HAND
                && !event.getTarget().isInvisible()) menu(player);
    }

    /**
     * Registers /manujake: bare, it behaves like menu, and each verb becomes a literal subcommand
     * with its own captured verb. recolectar takes one word suggested from ManuJakeWork.NAMES; the
     * word is passed through unchecked, and action resolves it.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        var root = Commands.literal("manujake")
                .executes(context -> action(context.getSource().getPlayerOrException(), "menu", null));
        for (String verb : new String[]{"menu", "entregar", "seguir", "esperar", "herramienta", "devolver", "recoger", "estado", "regresar"}) {
            root.then(Commands.literal(verb).executes(context -> action(context.getSource().getPlayerOrException(), verb, null)));
        }
        root.then(Commands.literal("recolectar").then(Commands.argument("recurso", StringArgumentType.word())
                .suggests((context, builder) -> SharedSuggestionProvider.suggest(ManuJakeWork.NAMES, builder))
                .executes(context -> action(context.getSource().getPlayerOrException(), "recolectar", StringArgumentType.getString(context, "recurso")))));
        event.getDispatcher().register(root);
    }

    /**
     * Applies the checks in a fixed order. estado, and regresar for an owner, work from any
     * distance so an expedition can be checked or ended remotely. Every other verb needs the NPC
     * visible, in the same level and within 8 blocks (64 squared). While confined or not yet
     * ready, the verb is replaced by the menu and 0 is returned. entregar needs no ownership. The
     * remaining verbs need ownership and an idle companion.
     */
    private static int action(ServerPlayer player, String action, String resource) {
        EntityCustomNpc npc = loaded(player.getServer());
        ManuJakeData data = ManuJakeData.get(player.getServer());
        if (action.equals("estado")) {
            if (owner(player, data)) { status(player, data); return 1; }
            say(player, "Mis encargos están disponibles cuando me visites.");
            return 0;
        }
        // An owner's regresar returns 1 even when no expedition runs. A non-owner's regresar falls
        // through and is rejected later by the ownership check.
        if (action.equals("regresar") && owner(player, data)) {
            // npc may be null here because this branch precedes the proximity check; finish then
            // only resets the data.
            if (data.job >= 0) { finish(player.getServer(), data, npc); say(player, "Regresaré con lo reunido hasta ahora."); }
            return 1;
        }
        if (npc == null || npc.level() != player.level() || player.distanceToSqr(npc) > 64.0 || npc.isInvisible()) {
            say(player, "Acércate a mí para hablar y entregar objetos. Para una expedición usa /manujake estado o /manujake regresar.");
            return 0;
        }
        if (action.equals("menu")) { menu(player); return 1; }
        if (AdventureWorld.confined(player.getServer())) {
            menu(player);
            return 0;
        }
        if (!AdventureWorld.companionsReady(player.getServer())) {
            menu(player);
            return 0;
        }
        if (action.equals("entregar")) { deliver(player); return 1; }
        if (!owner(player, data)) { say(player, "Solo Jugador_Ejemplo puede dirigirme después de terminar sus tres encargos."); return 0; }
        if (data.job >= 0) {
            say(player, "Ya estoy en una expedición. Espera mi regreso o usa /manujake regresar.");
            return 0;
        }
        switch (action) {
            // Turning off returns-home stops the CustomNPCs AI from walking back to its start
            // position while following.
            case "seguir" -> { data.following = true; npc.ais.setReturnsHome(false); say(player, "¡Te sigo, " + player.getGameProfile().getName() + "!"); }
            // Moves the NPC's start position to where it stands, so its home AI now holds it here.
            case "esperar" -> { data.following = false; npc.getNavigation().stop(); npc.ais.setStartPos(npc.blockPosition()); say(player, "Te espero aquí."); }
            case "herramienta" -> {
                ItemStack hand = player.getMainHandItem();
                boolean valid = false;
                // A hand item is valid when any of the four job indexes accepts it.
                for (int i = 0; i < 4; i++) valid |= ManuJakeWork.accepts(hand, i);
                if (!valid) { say(player, "Pon un hacha, pico o pala con durabilidad en tu mano. No acepto herramientas irrompibles."); return 0; }
                if (!data.tool.isEmpty()) { say(player, "Primero recoge mi herramienta anterior con /manujake devolver."); return 0; }
                // split(1) removes one item from the player's held stack, so the tool is moved
                // into the companion's data rather than duplicated. broadcastChanges then syncs
                // the player's inventory.
                data.tool = hand.split(1); equip(npc, data.tool); player.containerMenu.broadcastChanges(); say(player, "Cuidaré de tu herramienta; se gastará con el trabajo.");
            }
            // Inventory.add shrinks the stack passed to it by whatever fits. After adding the
            // copy, returned is empty if it fit, or still holds the tool if not. data.tool takes
            // that remainder, and the message is chosen accordingly.
            case "devolver" -> { if (!data.tool.isEmpty()) { ItemStack returned = data.tool.copy(); player.getInventory().add(returned); data.tool = returned; equip(npc, data.tool); say(player, returned.isEmpty() ? "Aquí tienes tu herramienta." : "Haz espacio en tu inventario."); } }
            // Hands out each resource in stacks of up to 64 and subtracts only what the inventory
            // accepted. It moves to the next resource once nothing fits. For example, 150 wood
            // with room for everything arrives as 64, 64 and 22.
            case "recoger" -> { for (int i = 0; i < 4; i++) while (data.stock[i] > 0) { ItemStack stack = new ItemStack(ManuJakeWork.ITEMS[i], Math.min(64, data.stock[i])); int before = stack.getCount(); player.getInventory().add(stack); int added = before - stack.getCount(); data.stock[i] -= added; if (added == 0) break; } say(player, "Te entregué lo que cabe en tu inventario. Conservo el resto."); }
            case "recolectar" -> {
                // An unrecognised resource gives index -1, which is passed straight to accepts and
                // start.
                int job = java.util.Arrays.asList(ManuJakeWork.NAMES).indexOf(resource);
                if (!ManuJakeWork.accepts(data.tool, job)) { say(player, "Necesito hacha para madera, pico para piedra/carbón o pala para tierra, con durabilidad disponible."); return 0; }
                // Uses the same round-up-to-minutes calculation as status, applied to the estimate
                // start has just computed.
                start(npc, data, job); say(player, "Salgo a buscar " + resource + ". Estimo " + Math.max(1, (data.remainingEstimate + 1199) / 1200) + " minutos, hasta gastar la herramienta. La expedición es simulada; no romperé tus construcciones.");
            }
            default -> { return 0; }
        }
        // Reached only by switch branches that did not return early; the default branch returns 0
        // without marking data dirty.
        data.setDirty();
        return 1;
    }

    /**
     * Checks the whole inventory before removing anything, so items are taken only when the full
     * amount is present; the items can come from several slots. Progress is stored as stage + 1.
     * Experience is 20 + 10·stage, giving 20, 30 and 40. Bread that does not fit is dropped at the
     * player.
     */
    private static void deliver(ServerPlayer player) {
        int stage = progress(player);
        if (stage >= 3) { say(player, "Ya completaste todos mis encargos."); return; }
        // Parallel to counts and indexed by stage; the order must match the task texts in menu.
        Item[] items = new Item[]{Items.OAK_LOG, Items.COBBLESTONE, Items.COAL};
        int[] counts = new int[]{16, 32, 8};
        int have = 0;
        for (int i=0;i<player.getInventory().getContainerSize();i++) if (player.getInventory().getItem(i).is(items[stage])) have += player.getInventory().getItem(i).getCount();
        if (have < counts[stage]) { say(player, "Aún faltan " + (counts[stage]-have) + " materiales del encargo."); return; }
        int left = counts[stage];
        for (int i=0;i<player.getInventory().getContainerSize() && left>0;i++) { ItemStack s = player.getInventory().getItem(i); if (s.is(items[stage])) { int take = Math.min(left, s.getCount()); s.shrink(take); left -= take; } }
        CampaignSavedData.get(player.getServer()).state().player(player.getUUID()).variable(QUEST, stage + 1);
        player.giveExperiencePoints(20 + stage * 10);
        ItemStack reward = new ItemStack(Items.BREAD, 3);
        player.getInventory().add(reward);
        if (!reward.isEmpty()) player.drop(reward, false);
        player.containerMenu.broadcastChanges();
        say(player, "¡Gracias, " + player.getGameProfile().getName() + "! Encargo completado: recibes pan y experiencia.");
        menu(player);
    }

    /**
     * Sets both the CustomNPCs right-hand slot and the vanilla main-hand slot, each from its own
     * copy, so neither shares the stack object held in data.tool. updateClient makes the NPC
     * resync to clients.
     */
    private static void equip(EntityCustomNpc npc, ItemStack stack) {
        npc.inventory.setRightHand(NpcAPI.Instance().getIItemStack(stack.copy()));
        npc.setItemSlot(EquipmentSlot.MAINHAND, stack.copy());
        npc.updateClient = true;
    }

    /**
     * Returns a standing spot at x, z, or null. Chunks that are not loaded are skipped (x >> 4
     * gives chunk coordinates) and the heightmap ignores leaves. The spot must be inside the world
     * border on a sturdy, fluid-free, non-magma floor, with two empty blocks for the body and
     * outside protected houses.
     */
    private static BlockPos ground(ServerLevel level, int x, int z) {
        if (!level.hasChunk(x >> 4, z >> 4)) return null;
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos pos = new BlockPos(x, y, z);
        var floor = level.getBlockState(pos.below());
        return level.getWorldBorder().isWithinBounds(pos) && floor.isFaceSturdy(level, pos.below(), net.minecraft.core.Direction.UP)
                && floor.getFluidState().isEmpty() && level.isEmptyBlock(pos) && level.isEmptyBlock(pos.above())
                && !HouseProtection.contains(level, pos) && !floor.is(Blocks.MAGMA_BLOCK) ? pos : null;
    }

    /**
     * Sets phase 1, records home and dimension, and schedules departure 160 ticks ahead. The
     * estimate gets 240 extra ticks, matching the walk-out window in tick. It then probes 8
     * directions 45 degrees apart at 22 blocks: angle 0 is x+22, and i = 2 (π/2) is z+22. The
     * first valid ground spot becomes the target; if none is valid, the target stays at home.
     */
    private static void start(EntityCustomNpc npc, ManuJakeData data, int job) {
        data.job = job; data.phase = 1; data.following = false; data.homeX = npc.getX(); data.homeY = npc.getY(); data.homeZ = npc.getZ(); data.dimension = npc.level().dimension().location().toString();
        data.departAt = npc.level().getGameTime() + 160L;
        data.remainingEstimate = ManuJakeWork.estimate((ServerLevel) npc.level(), data.tool, job) + 240L;
        data.next = data.departAt; data.targetX = data.homeX; data.targetY = data.homeY; data.targetZ = data.homeZ;
        for (int i=0;i<8;i++) { double angle = i * Math.PI / 4.0; BlockPos pos = ground((ServerLevel) npc.level(), (int) (npc.getX() + Math.cos(angle) * 22.0), (int) (npc.getZ() + Math.sin(angle) * 22.0)); if (pos != null) { data.targetX = pos.getX()+0.5; data.targetY = pos.getY(); data.targetZ = pos.getZ()+0.5; break; } }
        npc.ais.setReturnsHome(false); npc.getNavigation().moveTo(data.targetX, data.targetY, data.targetZ, 1.0);
    }
    /**
     * Marks the companion idle and sets phase 3, so the next tick re-homes the NPC and tells the
     * owner. When the NPC is loaded, it also becomes visible, regains AI, teleports home and takes
     * the tool back into its hands.
     */
    private static void finish(MinecraftServer server, ManuJakeData data, EntityCustomNpc npc) { data.job = -1; data.phase = 3; data.next = server.overworld().getGameTime() + 60; data.remainingEstimate = 0; data.setDirty(); if (npc != null) { npc.setInvisible(false); npc.setNoAi(false); npc.teleportTo(data.homeX, data.homeY, data.homeZ); equip(npc, data.tool); } }

    /**
     * Runs after every server tick. Everything stops while the campaign is disabled.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        CampaignState state = CampaignSavedData.get(server).state();
        if (!state.enabled()) return;
        EntityCustomNpc npc = loaded(server); ManuJakeData data = ManuJakeData.get(server);
        // While the NPC is not loaded, a spawn is attempted every 100 ticks, and only when no
        // actor is recorded. A recorded actor whose entity is simply unloaded is left alone.
        if (npc == null) { if (server.getTickCount() % 100 == 0 && state.actor(ID) == null) spawn(server); return; }
        // While confined and the prison flag is set, the NPC is pinned to a position offset from
        // the adventure origin. All other logic is skipped, including the periodic remember.
        if (AdventureWorld.confined(server) && AdventureWorld.state(server).worldFlag("prison_built")) { npc.getNavigation().stop(); npc.ais.setReturnsHome(true); npc.ais.setStartPos(AdventureWorld.origin(server).offset(4,1,5)); return; }
        // Time is read from the NPC's own level and compared with departAt and next, which start
        // also set from that level's game time.
        long now = npc.level().getGameTime();
        // Phases: 1 = walking away from home, 2 = hidden while the gathering is simulated, 3 = back at home
        if (data.phase == 3) { npc.setInvisible(false); npc.setNoAi(false); npc.teleportTo(data.homeX, data.homeY, data.homeZ); npc.ais.setStartPos(npc.blockPosition()); data.phase = 0; data.setDirty(); ServerPlayer owner = data.owner == null ? null : server.getPlayerList().getPlayer(data.owner); if (owner != null) say(owner, "¡He regresado! Acércate para recoger los materiales."); }
        if (data.job >= 0) {
            // Phase 1 has four branches. Before departAt, and afterwards while still within 12
            // blocks of home (144 squared) for up to 240 ticks, the path to the target is
            // re-issued every 20 ticks. If the NPC is still within 12 blocks after that window,
            // finish aborts the expedition and the owner is told. Once farther out, the NPC stops,
            // hides, loses AI, teleports home and enters phase 2.
            if (data.phase == 1) {
                if (now < data.departAt) { if (server.getTickCount() % 20 == 0) npc.getNavigation().moveTo(data.targetX, data.targetY, data.targetZ, 1.0); }
                else if (npc.distanceToSqr(data.homeX,data.homeY,data.homeZ) < 144 && now < data.departAt + 240) { if (server.getTickCount() % 20 == 0) npc.getNavigation().moveTo(data.targetX, data.targetY, data.targetZ, 1.0); }
                else if (npc.distanceToSqr(data.homeX,data.homeY,data.homeZ) < 144) { finish(server, data, npc); ServerPlayer owner = data.owner == null ? null : server.getPlayerList().getPlayer(data.owner); if (owner != null) say(owner, "No encontré una salida despejada para alejarme. Llévame a un espacio abierto y vuelve a intentarlo."); }
                else { npc.getNavigation().stop(); npc.setInvisible(true); npc.setNoAi(true); npc.teleportTo(data.homeX, data.homeY, data.homeZ); data.phase = 2; data.next = now + ManuJakeWork.ticksPerBlock((ServerLevel) npc.level(), data.tool, data.job); data.setDirty(); }
            } else if (data.phase == 2) {
                // Reasserted on every phase-2 tick, so the NPC stays hidden and motionless while
                // gathering is simulated.
                npc.setInvisible(true); npc.setNoAi(true);
                if (now >= data.next) {
                    // Ends the expedition when the tool no longer qualifies for the job or the
                    // stock for that resource has reached 100000.
                    if (!ManuJakeWork.accepts(data.tool, data.job) || data.stock[data.job] >= 100000) { finish(server, data, npc); return; }
                    // Each interval yields one item and one point of tool damage. The interval is
                    // computed before the damage, so the next wait reflects the tool as it was
                    // when this item was gathered.
                    int interval = ManuJakeWork.ticksPerBlock((ServerLevel) npc.level(), data.tool, data.job); data.stock[data.job]++; data.tool.hurtAndBreak(1, (ServerLevel) npc.level(), null, item -> {});
                    // When the tool breaks, its stack becomes empty, the estimate drops to 0 and
                    // the expedition finishes.
                    data.remainingEstimate = data.tool.isEmpty() ? 0 : ManuJakeWork.estimate((ServerLevel) npc.level(), data.tool, data.job); data.next = now + interval; data.setDirty(); if (data.tool.isEmpty()) finish(server, data, npc);
                }
            }
        } else if (data.following && server.getTickCount() % 10 == 0) {
            // Checked every 10 ticks. The owner must be online and in the NPC's level, or the NPC
            // stops. Beyond 3 blocks (9 squared) it paths to the owner at speed 1.1. Beyond 24
            // blocks (576 squared) it also teleports to a valid ground spot offset +2, +2 from the
            // player if one exists.
            ServerPlayer player = data.owner == null ? null : server.getPlayerList().getPlayer(data.owner);
            if (player != null && player.level() == npc.level()) {
                if (npc.distanceToSqr(player) > 9.0) { npc.getNavigation().moveTo(player, 1.1); if (npc.distanceToSqr(player) > 576.0) { BlockPos at = ground((ServerLevel) npc.level(), player.blockPosition().getX()+2, player.blockPosition().getZ()+2); if (at != null) npc.teleportTo(at.getX()+0.5, at.getY(), at.getZ()+0.5); } }
                else npc.getNavigation().stop();
            } else npc.getNavigation().stop();
        }
        // Reached only when no earlier branch returned, so a confined tick or a phase-2 finish
        // skips this position update.
        if (server.getTickCount() % 20 == 0) remember(npc);
    }

    /**
     * Spawns the companion only when no actor is recorded, the adventure's released state is
     * false, and the world flag manu_legacy_exempt is unset.
     */
    public static void ensurePrisonActor(MinecraftServer server) { if (CampaignSavedData.get(server).state().actor(ID) == null && !AdventureWorld.released(server) && !CampaignSavedData.get(server).state().worldFlag("manu_legacy_exempt")) spawn(server); }
    /**
     * Needs a settlement, a spawn position from AdventureWorld and an already loaded chunk. It
     * builds the NPC from the campaign template with its UUID and position tags removed, so the
     * new entity gets a fresh identity. It then tags, names, anchors and protects the NPC, and
     * records it only if the level accepted the entity. Any exception is logged and the spawn is
     * skipped.
     */
    private static void spawn(MinecraftServer server) {
        var site = CampaignSavedData.get(server).state().settlement();
        if (site == null) return;
        ServerLevel level = server.overworld();
        BlockPos pos = AdventureWorld.manuSpawn(server);
        if (pos == null) return;
        if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) return;
        if (pos == null) return;
        try {
            CompoundTag clone = CampaignContent.resourceClone();
            clone.remove("UUID"); clone.remove("UUIDMost"); clone.remove("UUIDLeast"); clone.remove("Pos");
            Entity entity = EntityType.create(clone, level).orElse(null);
            if (!(entity instanceof EntityCustomNpc npc)) return;
            npc.modelData.extra.putString("PibeCampaignCharacter", ID);
            npc.display.setName("ManuJake"); npc.display.setTitle("Enfermero y compañero"); npc.dialogs.clear(); npc.ais.setReturnsHome(false); npc.ais.setMovingType(0); npc.ais.setWalkingSpeed(4); npc.setPersistenceRequired(); npc.setPos(pos.getX()+0.5,pos.getY(),pos.getZ()+0.5); npc.ais.setStartPos(pos); npc.setInvulnerable(true);
            if (level.addFreshEntity(npc)) remember(npc);
        } catch (Exception ex) { LogUtils.getLogger().warn("[npcplus] No se pudo crear ManuJake", ex); }
    }
}
