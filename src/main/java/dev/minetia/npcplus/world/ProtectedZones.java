/*
 * Stores named extra protected boxes in the overworld's saved data and provides the /cnpcplus zona
 * commands that edit them. Per-player edit-mode deadlines and selected corners live in static
 * maps, which are cleared on logout and on server stop. A thread-local holds the player whose
 * block action is being handled. HIGHEST-priority handlers set it for player breaks, placements
 * and right-clicks and clear it for other actors and for explosions. bypass then lets that player
 * through while they hold permission level 2, are in the event's level and have an unexpired
 * deadline.
 */
package dev.minetia.npcplus.world;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "npcplus")
public final class ProtectedZones extends SavedData {
    /**
     * The dimension is the level's dimension id as a string, compared textually in contains.
     */
    public record Zone(String dimension, HouseBounds bounds) {
    }

    private record Corner(String dimension, BlockPos pos) {
    }

    /**
     * Player UUID mapped to the game time at which their edit mode ends.
     */
    private static final Map<UUID, Long> editors = new HashMap<>();
    /**
     * Selected corners per player, each remembering its dimension so guardar can reject corners
     * from two different dimensions.
     */
    private static final Map<UUID, Corner> first = new HashMap<>();
    private static final Map<UUID, Corner> second = new HashMap<>();
    /**
     * Per-thread actor for the event being handled; set by act and cleared by end, which
     * HouseProtection also calls at the start of each tick.
     */
    private static final ThreadLocal<ServerPlayer> editing = new ThreadLocal<>();
    /**
     * A TreeMap keeps zone names sorted, so saving and listar both follow alphabetical order.
     */
    private final Map<String, Zone> zones = new TreeMap<>();

    public static final Factory<ProtectedZones> FACTORY = new Factory<>(ProtectedZones::new, ProtectedZones::load, null);

    public static ProtectedZones get(MinecraftServer s) {
        // Always stored in the overworld's data storage, so every dimension shares one set of
        // zones.
        return s.overworld().getDataStorage().computeIfAbsent(FACTORY, "npcplus_protected_zones");
    }

    private static ProtectedZones load(CompoundTag tag, HolderLookup.Provider registries) {
        ProtectedZones data = new ProtectedZones();
        // Entries whose Bounds does not hold exactly six ints are dropped.
        for (Tag entry : tag.getList("Zones", Tag.TAG_COMPOUND)) {
            // The cast holds because getList was asked for compound entries only; a repeated name
            // keeps the last entry.
            CompoundTag t = (CompoundTag) entry;
            int[] b = t.getIntArray("Bounds");
            if (b.length == 6) {
                data.zones.put(t.getString("Name"), new Zone(t.getString("Dimension"),
                        new HouseBounds(b[0], b[1], b[2], b[3], b[4], b[5])));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        zones.forEach((name, zone) -> {
            CompoundTag t = new CompoundTag();
            HouseBounds b = zone.bounds;
            t.putString("Name", name);
            t.putString("Dimension", zone.dimension);
            // Min corner first, then max, the same order load reads back.
            t.putIntArray("Bounds", new int[]{b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()});
            list.add(t);
        });
        tag.put("Zones", list);
        return tag;
    }

    /**
     * Scans every zone on each call; with the limit of 64 this stays a short loop.
     */
    public static boolean contains(ServerLevel level, BlockPos pos) {
        for (Zone z : get(level.getServer()).zones.values()) {
            if (z.dimension.equals(level.dimension().location().toString())
                    && z.bounds.contains(pos.getX(), pos.getY(), pos.getZ())) {
                return true;
            }
        }
        return false;
    }

    public static void begin(ServerPlayer player) {
        editing.set(player);
    }

    public static void end() {
        editing.remove();
    }

    // A player's block action sets the editing player before HouseProtection's handlers run; any other actor's
    // change, and an explosion, ends it.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void breaking(BlockEvent.BreakEvent e) { act(e.getPlayer()); }

    /**
     * A placing entity that is not a player, for example a mob, clears the editing player, so its
     * placements get no bypass.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void placing(BlockEvent.EntityPlaceEvent e) { act(e.getEntity()); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void using(PlayerInteractEvent.RightClickBlock e) { act(e.getEntity()); }

    /**
     * Explosions never get a bypass, even when a player in edit mode triggered them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void exploding(ExplosionEvent.Detonate e) { end(); }

    private static void act(Entity actor) {
        if (actor instanceof ServerPlayer player) begin(player);
        else end();
    }

    /**
     * The permission level is rechecked on every call. The deadline is compared with the player's
     * own level time: a value of 13000 allows edits while the game time is 12999 or less.
     */
    public static boolean bypass(LevelAccessor level) {
        ServerPlayer player = editing.get();
        return player != null && player.level() == level && player.hasPermissions(2)
                && editors.getOrDefault(player.getUUID(), 0L) > player.serverLevel().getGameTime();
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        // Only sources with permission level 2 can use any zona subcommand.
        var root = Commands.literal("zona").requires(s -> s.hasPermission(2));
        root.then(Commands.literal("editar").executes(c -> {
            ServerPlayer p = c.getSource().getPlayerOrException();
            // 12000 ticks is ten minutes at the normal 20 ticks per second.
            editors.put(p.getUUID(), p.serverLevel().getGameTime() + 12000L);
            p.sendSystemMessage(Component.literal("Edición de zonas activada para ti durante 10 minutos. "
                    + "Puedes picar y colocar bloques; los demás y las explosiones siguen bloqueados. /cnpcplus zona cerrar"));
            return 1;
        }));
        root.then(Commands.literal("cerrar").executes(c -> {
            // Removing the deadline ends edit mode at once.
            editors.remove(c.getSource().getPlayerOrException().getUUID());
            c.getSource().sendSuccess(() -> Component.literal("Modo edición cerrado."), false);
            return 1;
        }));
        for (int corner = 1; corner <= 2; corner++) {
            // Copied into an effectively final local so the lambda can capture it.
            int n = corner;
            root.then(Commands.literal("pos" + corner).executes(c -> {
                ServerPlayer p = c.getSource().getPlayerOrException();
                (n == 1 ? first : second).put(p.getUUID(), new Corner(
                        p.level().dimension().location().toString(), p.blockPosition()));
                p.sendSystemMessage(Component.literal("Esquina " + n + ": " + p.blockPosition().toShortString()));
                return 1;
            }));
        }
        root.then(Commands.literal("guardar").then(Commands.argument("nombre", StringArgumentType.word()).executes(c -> {
            ServerPlayer p = c.getSource().getPlayerOrException();
            String name = StringArgumentType.getString(c, "nombre");
            Corner a = first.get(p.getUUID());
            Corner b = second.get(p.getUUID());
            // Names must be 1 to 40 characters of lowercase letters, digits, underscore or hyphen;
            // "moro" is rejected.
            if (!name.matches("[a-z0-9_-]{1,40}") || name.equals("moro") || a == null || b == null
                    || !a.dimension.equals(b.dimension)) {
                p.sendSystemMessage(Component.literal("Usa pos1 y pos2 en la misma dimensión y un nombre como sotano_moro (moro está reservado)."));
                return 0;
            }
            ProtectedZones d = get(p.getServer());
            // At 64 zones a new name is refused, but an existing name can still be overwritten.
            if (d.zones.size() >= 64 && !d.zones.containsKey(name)) {
                p.sendSystemMessage(Component.literal("Máximo de 64 zonas."));
                return 0;
            }
            // Corners are ordered into min and max per axis; pos1 (10, 70, -5) and pos2 (3, 64, 2)
            // give (3, 64, -5) to (10, 70, 2).
            d.zones.put(name, new Zone(a.dimension, new HouseBounds(
                    Math.min(a.pos.getX(), b.pos.getX()), Math.min(a.pos.getY(), b.pos.getY()),
                    Math.min(a.pos.getZ(), b.pos.getZ()), Math.max(a.pos.getX(), b.pos.getX()),
                    Math.max(a.pos.getY(), b.pos.getY()), Math.max(a.pos.getZ(), b.pos.getZ()))));
            // Marking the data dirty makes the change persist with the world.
            d.setDirty();
            p.sendSystemMessage(Component.literal("Zona protegida guardada: " + name));
            return 1;
        })));
        root.then(Commands.literal("eliminar").then(Commands.argument("nombre", StringArgumentType.word())
                .executes(c -> {
            ProtectedZones d = get(c.getSource().getServer());
            boolean removed = d.zones.remove(StringArgumentType.getString(c, "nombre")) != null;
            // Only an actual removal marks the data dirty.
            if (removed) {
                d.setDirty();
            }
            c.getSource().sendSystemMessage(Component.literal(removed
                    ? "Zona adicional eliminada." : "No existe esa zona adicional. La casa original conserva su protección."));
            return removed ? 1 : 0;
        })));
        root.then(Commands.literal("listar").executes(c -> {
            // Prints the zones map with its default string form of each name and record.
            c.getSource().sendSystemMessage(Component.literal("Casa de Moro: protección automática. Zonas adicionales: "
                    + get(c.getSource().getServer()).zones));
            return 1;
        }));
        // Everything is registered under the cnpcplus root command.
        e.getDispatcher().register(Commands.literal("cnpcplus").then(root));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Edit mode and selections end with the session.
        editors.remove(e.getEntity().getUUID());
        first.remove(e.getEntity().getUUID());
        second.remove(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) {
        editors.clear();
        first.clear();
        second.clear();
        // end clears the editing player only for the thread handling the stop event.
        end();
    }
}
