/*
 * Gives players three ways to reach the rescue site, which sits at a fixed offset from the
 * adventure origin: a map marked with a red X, a chat line with its coordinates, and an operator
 * teleport that searches for a safe spot to stand near it. Each of these first checks the shared
 * world flag "prison_built" through ready; before that flag is set, they only report status. A
 * server tick handler hands the map out without a command once a player whose progress has
 * "rescue_map_pending" comes within 8 blocks of the loaded unique NPC. Command registration
 * exposes the same actions under several command roots.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.npc.UniqueNpcManager;
import dev.minetia.npcplus.story.CampaignState;

import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import noppes.npcs.entity.EntityCustomNpc;

@EventBusSubscriber(modid = "npcplus")
public final class RescueTravel {
    /**
     * The site counts as ready only once the shared campaign state has the world flag
     * "prison_built". Every public entry point checks this before it computes a position.
     */
    private static boolean ready(ServerPlayer player) {
        return AdventureWorld.state(player.getServer()).worldFlag("prison_built");
    }

    /**
     * Returns true if the player already had the map (when not forced) or was just given one, and
     * false only when the site is not built. force lets the operator command hand out a fresh copy
     * and print why it failed. The tick path passes false, so it stays silent and never gives a
     * second map.
     */
    public static boolean map(ServerPlayer player, boolean force) {
        CampaignState.PlayerProgress progress = AdventureWorld.state(player.getServer()).player(player.getUUID());
        if (!force && progress.flag("rescue_map_received")) return true;
        if (!ready(player)) {
            if (force) player.sendSystemMessage(Component.literal("La zona del rescate todavía no está construida. "
                    + "/etapalotl ubicacion muestra el estado."));
            return false;
        }

        // The rescue target is the origin offset by (8, 1, 0), the same position coordinates
        // reports, so the two must change together.
        BlockPos prison = AdventureWorld.origin(player.getServer()).offset(8, 1, 0);
        CampaignState.Site settlement = AdventureWorld.state(player.getServer()).settlement();
        // Uses the coarser scale 3 only when a settlement is recorded and lies more than 400
        // blocks away horizontally; otherwise scale 2. Example: prison at X 500 Z 0 and settlement
        // at X 0 Z 0 gives a distance of 500 > 400, so scale 3. With no settlement recorded, the
        // scale stays 2.
        byte scale = (byte) (settlement != null
                && Math.hypot(prison.getX() - settlement.x(), prison.getZ() - settlement.z()) > 400.0 ? 3 : 2);
        ItemStack map = MapItem.create(player.getServer().overworld(), prison.getX(), prison.getZ(), scale, true, true);
        MapItem.renderBiomePreviewMap(player.getServer().overworld(), map);
        MapItemSavedData.addTargetDecoration(map, prison, "npcplus_rescue", MapDecorationTypes.RED_X);
        map.set(DataComponents.CUSTOM_NAME, Component.literal("Moro · Los que no volvieron"));
        map.set(DataComponents.LORE, new ItemLore(java.util.List.of(
                Component.literal("La cruz roja señala el puesto de ManuJake y Etapalotl."),
                Component.literal("Superficie · X " + prison.getX() + " · Z " + prison.getZ()),
                Component.literal("Croquis de biomas; explora con el mapa para dibujar el terreno."))));
        // Inventory.add shrinks the stack by what it stored. Anything left over (a full inventory)
        // is dropped at the player's feet, so the map is never lost.
        player.getInventory().add(map);
        if (!map.isEmpty()) player.drop(map, false);
        player.containerMenu.broadcastChanges();
        // Setting received and clearing pending stops the tick handler from retrying for this
        // player.
        progress.flag("rescue_map_received", true);
        progress.flag("rescue_map_pending", false);
        player.sendSystemMessage(Component.literal("Moro: He marcado el puesto con una cruz roja en este mapa. "
                + "Cuida de mis amigos y vuelve con ellos."));
        return true;
    }

    /**
     * Returns 1 when the site is built and 0 otherwise, and the command dispatcher uses this as
     * the command result.
     */
    public static int coordinates(ServerPlayer player) {
        if (!ready(player)) {
            player.sendSystemMessage(Component.literal("Todavía no existe una ubicación terminada. "
                    + PrisonPlacement.status(player.getServer())));
            return 0;
        }
        BlockPos target = AdventureWorld.origin(player.getServer()).offset(8, 1, 0);
        player.sendSystemMessage(Component.literal("Rescate de ManuJake y Etapalotl · minecraft:overworld · "
                + "X " + target.getX() + " Y " + target.getY() + " Z " + target.getZ()
                + ". /etapalotl tp te lleva a la zona (operador)."));
        return 1;
    }

    /**
     * Searches outward from the column at origin X+8, Z-4. Radius 0 checks that column alone; each
     * later radius r visits only the cells on the square ring at Chebyshev distance r, up to 8. So
     * nearer columns always win over farther ones.
     */
    public static int teleport(ServerPlayer player) {
        if (!ready(player)) return coordinates(player);
        ServerLevel level = player.getServer().overworld();
        BlockPos origin = AdventureWorld.origin(player.getServer());
        for (int radius = 0; radius <= 8; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (radius > 0 && Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                    int absoluteX = origin.getX() + 8 + x;
                    int absoluteZ = origin.getZ() - 4 + z;
                    // Forces the chunk to load so the block and fluid checks below never read an
                    // unloaded chunk.
                    level.getChunk(absoluteX >> 4, absoluteZ >> 4);
                    for (int dy = 0; dy <= 6; dy++) {
                        // Heights are tried from origin Y+1 in alternating order: 0 once, then +1,
                        // -1, +2, -2 and so on up to ±6.
                        for (int direction : dy == 0 ? new int[]{1} : new int[]{1, -1}) {
                            BlockPos feet = new BlockPos(absoluteX, origin.getY() + 1 + dy * direction, absoluteZ);
                            // Rejects the spot if any of these hold: it is outside the world
                            // border, the floor has no sturdy top, the feet or head block has
                            // collision, there is fluid at floor, feet or head, the floor is
                            // magma, or the feet block is fire or powder snow. It is also rejected
                            // if its column falls inside X origin..origin+16, Z origin..origin+10.
                            // Since && binds tighter than ||, those last four comparisons form one
                            // clause.
                            if (!level.getWorldBorder().isWithinBounds(feet)
                                    || !level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)
                                    || !level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
                                    || !level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
                                    || !level.getFluidState(feet).isEmpty()
                                    || !level.getFluidState(feet.above()).isEmpty()
                                    || !level.getFluidState(feet.below()).isEmpty()
                                    || level.getBlockState(feet.below()).is(Blocks.MAGMA_BLOCK)
                                    || level.getBlockState(feet).is(Blocks.FIRE)
                                    || level.getBlockState(feet).is(Blocks.POWDER_SNOW)
                                    || absoluteX >= origin.getX() && absoluteX <= origin.getX() + 16
                                    && absoluteZ >= origin.getZ() && absoluteZ <= origin.getZ() + 10) continue;
                            player.teleportTo(level, absoluteX + 0.5, feet.getY(), absoluteZ + 0.5, 180.0F, 0.0F);
                            // Clears any stored fall distance so landing after the teleport does
                            // not deal fall damage.
                            player.fallDistance = 0.0F;
                            player.sendSystemMessage(Component.literal("Has llegado a la zona del rescate de ManuJake y Etapalotl."));
                            return 1;
                        }
                    }
                }
            }
        }
        // Nothing is placed or broken here. The player stays where they are and gets the
        // coordinates instead.
        player.sendSystemMessage(Component.literal("No hay una llegada segura junto a las celdas. No se ha modificado el terreno."));
        return coordinates(player);
    }

    /**
     * Both "etapalotl" and "manujake" get tp and coordenadas. The separate register call for
     * "etapalotl mapa" merges into the same literal node in Brigadier. All subcommands need
     * permission level 2; under cnpcplus, that check sits on "tp" for teleport and on "rescate"
     * for locate.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        for (String command : java.util.List.of("etapalotl", "manujake")) {
            event.getDispatcher().register(Commands.literal(command)
                    .then(Commands.literal("tp")
                            .requires(source -> source.hasPermission(2))
                            .executes(commandContext -> teleport(commandContext.getSource().getPlayerOrException())))
                    .then(Commands.literal("coordenadas")
                            .requires(source -> source.hasPermission(2))
                            .executes(commandContext -> coordinates(commandContext.getSource().getPlayerOrException()))));
        }
        event.getDispatcher().register(Commands.literal("etapalotl")
                .then(Commands.literal("mapa")
                        .requires(source -> source.hasPermission(2))
                        .executes(commandContext -> map(commandContext.getSource().getPlayerOrException(), true) ? 1 : 0)));
        event.getDispatcher().register(Commands.literal("cnpcplus")
                .then(Commands.literal("tp")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("rescate")
                                .executes(commandContext -> teleport(commandContext.getSource().getPlayerOrException()))))
                .then(Commands.literal("locate")
                        .then(Commands.literal("rescate")
                                .requires(source -> source.hasPermission(2))
                                .executes(commandContext -> coordinates(commandContext.getSource().getPlayerOrException())))));
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Runs only on every 20th server tick.
        if (event.getServer().getTickCount() % 20 != 0) return;
        // Without the loaded unique NPC there is nobody to hand over the map, so nothing happens.
        EntityCustomNpc moro = UniqueNpcManager.loaded(event.getServer());
        if (moro == null) return;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            CampaignState.PlayerProgress progress = AdventureWorld.state(event.getServer()).player(player.getUUID());
            // 64.0 is a squared distance, meaning within 8 blocks, and it only counts in the same
            // level as the NPC.
            if (progress.flag("rescue_map_pending") && player.level() == moro.level()
                    && player.distanceToSqr(moro) <= 64.0) map(player, false);
        }
    }
}
