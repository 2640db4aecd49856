/*
 * Adds two server features to CustomNPCs entities: replacing an NPC's rendered model with another
 * installed living entity type, and binding a console command to one of five triggers per NPC.
 * Both edits are written into the NPC's model-data extra tag, reached either through the /npcplus
 * command tree or through SettingsPacket. The event listeners registered in the constructor call
 * fire with a trigger name. fire reads the stored command, checks a per-NPC, per-trigger cooldown
 * held in a static map, fills in placeholders and runs it. The static maps are cleared when the
 * server stops, and an NPC's cooldowns are dropped when it leaves its level.
 */
package dev.minetia.npcplus;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.minetia.npcplus.map.MapNetwork;
import dev.minetia.npcplus.recipe.RecipeGuideItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import noppes.npcs.entity.EntityCustomNpc;

@Mod("npcplus")
public class NpcPlus {
    public static final String ID = "npcplus";
    /**
     * Names accepted by ability and used as keys under the PibeAbilities tag; each listener below
     * passes exactly one of them to fire.
     */
    public static final Set<String> TRIGGERS = Set.of("combat", "hurt", "interact", "death", "timer");
    /**
     * Maps an NPC UUID to each trigger name and the game time at which that trigger may next run;
     * only written on the server side.
     */
    private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();
    /**
     * UUIDs of NPCs whose command is running right now, so a command that hurts, kills or
     * otherwise re-triggers the same NPC does not recurse into fire.
     */
    private static final Set<UUID> executing = new HashSet<>();

    public NpcPlus(IEventBus bus) {
        RecipeGuideItems.ITEMS.register(bus);
        bus.addListener(this::network);
        NeoForge.EVENT_BUS.addListener(this::commands);
        NeoForge.EVENT_BUS.addListener(this::tick);
        NeoForge.EVENT_BUS.addListener(this::hurt);
        NeoForge.EVENT_BUS.addListener(this::death);
        NeoForge.EVENT_BUS.addListener(this::interact);
        NeoForge.EVENT_BUS.addListener((EntityLeaveLevelEvent e) -> {
            // Client-side levels are skipped because fire never records cooldowns there.
            if (!e.getLevel().isClientSide) cooldowns.remove(e.getEntity().getUUID());
        });
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> {
            cooldowns.clear();
            executing.clear();
            MapNetwork.clear();
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> MapNetwork.forget(e.getEntity().getUUID()));
    }

    private void network(RegisterPayloadHandlersEvent e) {
        // Version "1", registered client-to-server only.
        e.registrar("1").playToServer(SettingsPacket.TYPE, SettingsPacket.CODEC, SettingsPacket::handle);
    }

    /**
     * True only when the lobonocturno mod is loaded, the model was set through model with a
     * non-empty id, and that id is lobonocturno:werewolf.
     */
    public static boolean wolfModel(EntityCustomNpc n) {
        return ModList.get().isLoaded("lobonocturno")
                && n.modelData.extra.getBoolean("PibeNative")
                && ResourceLocation.fromNamespaceAndPath("lobonocturno", "werewolf").equals(n.modelData.getEntityName());
    }

    public static void model(EntityCustomNpc npc, String id, int form, int gait) {
        // Input made of just a pair of double quotes counts as empty, so the greedy command
        // argument can still request a reset; a blank id clears the model and both flags.
        id = id.strip();
        if (id.equals("\"\"")) id = "";
        if (id.isBlank()) {
            npc.modelData.setEntity(null);
            npc.modelData.extra.putBoolean("PibeNative", false);
            npc.modelData.simpleRender = false;
        } else {
            ResourceLocation key = ResourceLocation.tryParse(id);
            if (key == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(key)) {
                throw new IllegalArgumentException("Entidad no instalada: " + id);
            }
            var type = BuiltInRegistries.ENTITY_TYPE.get(key);
            Entity probe;
            try {
                // A throwaway instance is created only to inspect its class; any exception during
                // construction is rethrown as IllegalArgumentException so command and packet
                // callers report it as a failure message.
                probe = type.create(npc.level());
            } catch (RuntimeException ex) {
                throw new IllegalArgumentException("La entidad no admite un modelo de NPC: " + id, ex);
            }
            // A null result from create also fails this check, and NPC types are refused so an NPC
            // cannot be drawn as another NPC.
            if (!(probe instanceof LivingEntity) || probe instanceof EntityCustomNpc) {
                throw new IllegalArgumentException("El modelo debe ser una entidad viviente externa.");
            }
            npc.modelData.setEntity(key);
            npc.modelData.extra.putBoolean("PibeNative", true);
            npc.modelData.simpleRender = true;
            // Form and gait are stored only for an external model and clamped to 0..2, so a packet
            // sending 5 stores 2 and -1 stores 0.
            npc.modelData.extra.putInt("PibeWolfForm", Math.clamp(form, 0, 2));
            npc.modelData.extra.putInt("PibeWolfGait", Math.clamp(gait, 0, 2));
        }
        // Dimensions are recomputed for the new model, and updateClient marks the NPC so its
        // changed data is sent to clients.
        npc.refreshDimensions();
        npc.updateClient = true;
    }

    public static void ability(EntityCustomNpc npc, String trigger, int cooldown, String command) {
        if (!TRIGGERS.contains(trigger)) throw new IllegalArgumentException("Evento desconocido");
        // A leading slash is dropped, so "/say hi" is stored as "say hi"; multi-line text or text
        // over 1024 characters is refused.
        command = command.strip();
        if (command.startsWith("/")) command = command.substring(1);
        if (command.length() > 1024 || command.contains("\n") || command.contains("\r")) {
            throw new IllegalArgumentException("Comando inválido");
        }
        if (!command.isEmpty()) {
            // Only the first word is checked against the dispatcher's root nodes, e.g. "effect
            // give {target} ..." checks "effect"; arguments are not validated until the command
            // runs. An empty command skips this check and stores an empty action, which fire
            // treats as disabled.
            String root = command.split(" ", 2)[0];
            if (npc.getServer().getCommands().getDispatcher().getRoot().getChild(root) == null) {
                throw new IllegalArgumentException("Comando no instalado: " + root);
            }
        }
        // getCompound returns a new empty tag when the key is absent, which is why the result is
        // put back under PibeAbilities afterwards.
        CompoundTag actions = npc.modelData.extra.getCompound("PibeAbilities");
        CompoundTag action = new CompoundTag();
        action.putString("Command", command);
        // The command argument already limits the cooldown to 20..72000 ticks, but the packet path
        // does not, so it is clamped here.
        action.putInt("Cooldown", Math.clamp(cooldown, 20, 72_000));
        actions.put(trigger, action);
        npc.modelData.extra.put("PibeAbilities", actions);
        npc.updateClient = true;
    }

    public static void fire(EntityCustomNpc npc, String trigger, Entity target) {
        // Returns early on the client and while this NPC's own command is still in progress.
        if (npc.level().isClientSide || executing.contains(npc.getUUID())) return;
        CompoundTag action = npc.modelData.extra.getCompound("PibeAbilities").getCompound(trigger);
        String command = action.getString("Command");
        if (command.isBlank()) return;
        long now = npc.level().getGameTime();
        var clocks = cooldowns.computeIfAbsent(npc.getUUID(), u -> new HashMap<>());
        // Long.MIN_VALUE as the default lets the first firing of each trigger pass.
        if (now < clocks.getOrDefault(trigger, Long.MIN_VALUE)) return;
        // Checked before the clock is set, so a run skipped for lack of a target does not start
        // the cooldown.
        if (command.contains("{target}") && target == null) return;
        // The stored value is clamped again in case the tag was edited elsewhere; fired at game
        // time 1000 with cooldown 100, the trigger may next run at 1100.
        clocks.put(trigger, now + Math.clamp(action.getInt("Cooldown"), 20, 72_000));
        command = command.replace("{npc}", npc.getUUID().toString());
        if (target != null) command = command.replace("{target}", target.getUUID().toString());
        // The NPC is marked before the command and unmarked in finally, so an exception from the
        // command cannot leave it blocked.
        executing.add(npc.getUUID());
        try {
            // Runs as the NPC with permission level 2 and without chat feedback.
            npc.getServer().getCommands().performPrefixedCommand(
                    npc.createCommandSourceStack().withPermission(2).withSuppressedOutput(), command);
        } finally {
            executing.remove(npc.getUUID());
        }
    }

    private void tick(EntityTickEvent.Post e) {
        if (!(e.getEntity() instanceof EntityCustomNpc npc) || npc.level().isClientSide || npc.isKilled()) return;
        // Timer is tried every server tick and limited only by its cooldown; the target may be
        // null, in which case a command using {target} is skipped.
        fire(npc, "timer", npc.getTarget());
        // Combat fires only while the NPC has a living target.
        if (npc.getTarget() != null && npc.getTarget().isAlive()) fire(npc, "combat", npc.getTarget());
    }

    private void hurt(LivingIncomingDamageEvent e) {
        // The source entity is null for damage with no attacker, so {target} commands are skipped
        // then.
        if (e.getEntity() instanceof EntityCustomNpc npc) fire(npc, "hurt", e.getSource().getEntity());
    }

    private void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof EntityCustomNpc npc) fire(npc, "death", e.getSource().getEntity());
    }

    private void interact(PlayerInteractEvent.EntityInteract e) {
        // The target passed to the command is the interacting player.
        if (e.getTarget() instanceof EntityCustomNpc npc) fire(npc, "interact", e.getEntity());
    }

    /**
     * Lets the command handlers reject a non-NPC selection through the same
     * IllegalArgumentException catch as other validation errors.
     */
    private static EntityCustomNpc requireNpc(Entity e) {
        if (e instanceof EntityCustomNpc npc) return npc;
        throw new IllegalArgumentException("Selecciona un NPC de CustomNPCs");
    }

    /**
     * Registers /npcplus model <npc> <entity> and /npcplus ability <npc> <event> <cooldown>
     * <command>, both needing permission level 2; validation errors from model or ability become a
     * failure message and a result of 0.
     */
    private void commands(RegisterCommandsEvent event) {
        var modelCommand = Commands.literal("model").then(Commands.argument("npc", EntityArgument.entity())
                .then(Commands.argument("entity", StringArgumentType.greedyString()).executes(c -> {
                    try {
                        // The command form always passes form and gait 0; other values reach model
                        // only through SettingsPacket.
                        model(requireNpc(EntityArgument.getEntity(c, "npc")), StringArgumentType.getString(c, "entity"), 0, 0);
                        c.getSource().sendSuccess(() -> Component.literal("Modelo nativo aplicado"), false);
                        return 1;
                    } catch (IllegalArgumentException ex) {
                        c.getSource().sendFailure(Component.literal(ex.getMessage()));
                        return 0;
                    }
                })));
        var abilityCommand = Commands.literal("ability").then(Commands.argument("npc", EntityArgument.entity())
                .then(Commands.argument("event", StringArgumentType.word())
                        .then(Commands.argument("cooldown", IntegerArgumentType.integer(20, 72_000))
                                .then(Commands.argument("command", StringArgumentType.greedyString()).executes(c -> {
                                    try {
                                        ability(requireNpc(EntityArgument.getEntity(c, "npc")),
                                                StringArgumentType.getString(c, "event"),
                                                IntegerArgumentType.getInteger(c, "cooldown"),
                                                StringArgumentType.getString(c, "command"));
                                        c.getSource().sendSuccess(() -> Component.literal("Acción guardada"), false);
                                        return 1;
                                    } catch (IllegalArgumentException ex) {
                                        c.getSource().sendFailure(Component.literal(ex.getMessage()));
                                        return 0;
                                    }
                                })))));
        event.getDispatcher().register(Commands.literal("npcplus")
                .requires(s -> s.hasPermission(2))
                .then(modelCommand)
                .then(abilityCommand));
    }
}
