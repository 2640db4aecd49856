/*
 * Runs an optional side quest. The player accepts a request in a dialog, then builds or inspects a
 * small structure near the settlement: a hay block, a wooden fence on it with a fence on each
 * side, and a carved pumpkin on top. The player then claims a one-time reward of pumpkin pies and
 * XP. Per-player flags advance from accepted to seen to done, and a shared world record keeps one
 * group example's position. Block placements by an active player are queued and checked on the
 * next server tick, while main-hand right-clicks are checked at once; both paths go through
 * recognize. claim checks the player's stored structure again before paying.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import noppes.npcs.entity.EntityCustomNpc;

@EventBusSubscriber(modid = "npcplus")
public final class ScarecrowQuest {
    private static final String KEY = "friendship_scarecrow";
    private static final String ACCEPT = KEY + "_accepted";
    private static final String SEEN = KEY + "_seen";
    private static final String DONE = KEY + "_done";
    private static final String WORLD = KEY + "_built";
    /**
     * Maps each player to the most recent block they placed since the last tick, so several
     * placements in one tick keep only the last position. It is static, so it is emptied when the
     * server stops.
     */
    private static final Map<UUID, BlockPos> pending = new HashMap<>();

    private ScarecrowQuest() {}

    /**
     * base is the hay block. axis 0 puts the side fences along X and axis 1 along Z, one block
     * above base. Example: base (10, 64, 5) with axis 1 gives side(-1) = (10, 65, 4) and side(1) =
     * (10, 65, 6).
     */
    private record Build(BlockPos base, int axis) {
        BlockPos side(int offset) {
            return base.above().offset(axis == 0 ? offset : 0, 0, axis == 1 ? offset : 0);
        }

        // Heno, valla central, calabaza y las dos vallas laterales.
        List<BlockPos> blocks() {
            return List.of(base, base.above(), base.above(2), side(-1), side(1));
        }
    }

    private static CampaignState state(ServerPlayer player) {
        return CampaignSavedData.get(player.getServer()).state();
    }

    private static CampaignState.PlayerProgress progress(ServerPlayer player) {
        return state(player).player(player.getUUID());
    }

    /**
     * True only while the campaign is enabled, the player has accepted, and the reward is not yet
     * claimed. Both event handlers and claim depend on this.
     */
    private static boolean active(ServerPlayer player) {
        return state(player).enabled() && progress(player).flag(ACCEPT) && !progress(player).flag(DONE);
    }

    /**
     * The most advanced flag wins because DONE is tested first, then SEEN, then ACCEPT.
     * Coordinates are added only when a group example has been recorded.
     */
    public static String status(ServerPlayer player) {
        CampaignState.PlayerProgress progress = progress(player);
        String result = "Espantamonstruos: "
                + (progress.flag(DONE) ? "encargo cobrado"
                : progress.flag(SEEN) ? "revisado; vuelve a ManuJake"
                : progress.flag(ACCEPT) ? "aceptado; construye o revisa uno" : "sin aceptar");
        CampaignState state = state(player);
        if (state.worldFlag(WORLD)) {
            result += ". Ejemplar del grupo: X " + state.worldVariable(KEY + "_x")
                    + " Y " + state.worldVariable(KEY + "_y")
                    + " Z " + state.worldVariable(KEY + "_z");
        }
        return result;
    }

    /**
     * Falls back to the general refuge menu when the player is away from home, the companions
     * aren't ready, or the world is confined. Otherwise it shows one of three stages: finished,
     * not accepted, or building instructions.
     */
    public static void menu(ServerPlayer player, EntityCustomNpc host) {
        if (!RefugeMoments.nearHome(player, host) || !AdventureWorld.companionsReady(player.getServer())
                || AdventureWorld.confined(player.getServer())) {
            RefugeMoments.menu(player, host);
            return;
        }
        if (progress(player).flag(DONE)) {
            CompanionDialogs.show(player, host, "El guardián menos temible",
                    "Moro lo miró un buen rato y dijo: «No he visto un solo monstruo acercarse a mirarlo dos veces»."
                            + "\n\nEtapalotl sostiene que eso también se puede decir de mi sopa. Yo prefiero pensar "
                            + "que hemos creado un símbolo de seguridad. Bastián no tendrá que sustituirlo: sigue de descanso."
                            + "\n\nEl encargo ya está terminado. La decoración no repele enemigos: la protección del "
                            + "refugio sigue siendo la magia de Moro.",
                    List.of(CompanionDialogs.answer("Volver", () -> RefugeMoments.menu(player, host))));
            return;
        }
        if (!progress(player).flag(ACCEPT)) {
            CompanionDialogs.show(player, host, "Un guardián con cara de calabaza",
                    "Quiero poner un espantamonstruos cerca del refugio. No porque sea más fuerte que el velo de Moro: "
                            + "porque una casa nueva también necesita alguna tontería que nos haga sonreír."
                            + "\n\nConstrúyelo tú o revisa uno que haya hecho otro compañero. Te daré 2 tartas de "
                            + "calabaza y 25 puntos de XP, una sola vez. No hace falta para continuar las misiones de Moro.",
                    List.of(CompanionDialogs.answer("Aceptar el encargo", () -> {
                        // Sets the flag before calling menu again, so the reopened dialog moves
                        // straight to the instructions stage.
                        progress(player).flag(ACCEPT, true);
                        menu(player, host);
                    }), CompanionDialogs.answer("Volver", () -> RefugeMoments.menu(player, host))));
            return;
        }
        String text = "Usa bloques normales. No me entregues los materiales: colócalos cerca del refugio, fuera de la casa protegida."
                + "\n\nAbajo: 1 bloque de heno."
                + "\nEncima: 1 valla de madera, con 1 valla a cada lado, en línea recta (3 vallas en total)."
                + "\nArriba del centro: 1 calabaza tallada."
                + "\n\nPuedes girarlo hacia cualquiera de los lados. Las tres vallas pueden ser de maderas distintas."
                + "\n\nDespués de construirlo se revisa automáticamente. Para compartir uno ya construido, acércate y "
                + "haz clic derecho en su calabaza tallada después de aceptar. Luego vuelve a hablar conmigo.";
        if (state(player).worldFlag(WORLD)) text += "\n\nEl del grupo está por X "
                + state(player).worldVariable(KEY + "_x") + ", Y "
                + state(player).worldVariable(KEY + "_y") + ", Z "
                + state(player).worldVariable(KEY + "_z") + ".";
        if (progress(player).flag(SEEN)) text += "\n\nYa has revisado uno. Puedes contarme cómo quedó.";
        CompanionDialogs.show(player, host, "El espantamonstruos · El montaje", text,
                List.of(CompanionDialogs.answer("Ya lo he construido o revisado", () -> claim(player, host)),
                        CompanionDialogs.answer("Volver", () -> RefugeMoments.menu(player, host))));
    }

    /**
     * Requires all five positions to be inside the world border and in chunks that are already
     * loaded. It never loads chunks itself, so a structure in an unloaded area fails this check.
     */
    private static boolean loaded(ServerLevel level, Build build) {
        for (BlockPos position : build.blocks()) {
            if (!level.getWorldBorder().isWithinBounds(position)
                    || !level.hasChunk(position.getX() >> 4, position.getZ() >> 4)) return false;
        }
        return true;
    }

    /**
     * Accepts only overworld structures while a settlement is recorded, with the base within 24
     * blocks vertically of the settlement Y and within 72 blocks horizontally of its centre. No
     * piece may lie inside the footprint [x, x+width) × [z, z+depth). Example: settlement at X 0 Z
     * 0, width 20, depth 10 has its centre at (10, 5); a base at X 80 Z 5 is 70 away and passes,
     * while X 2 Z 3 is inside the footprint and fails.
     */
    private static boolean fitsHome(ServerLevel level, Build build) {
        CampaignState.Site home = CampaignSavedData.get(level.getServer()).state().settlement();
        if (home == null || level != level.getServer().overworld()
                || Math.abs(build.base.getY() - home.y()) > 24) return false;
        if (Math.hypot(build.base.getX() - home.x() - home.width() / 2.0,
                build.base.getZ() - home.z() - home.depth() / 2.0) > 72.0) return false;
        for (BlockPos position : build.blocks()) {
            if (position.getX() >= home.x() && position.getX() < home.x() + home.width()
                    && position.getZ() >= home.z() && position.getZ() < home.z() + home.depth()) return false;
        }
        return true;
    }

    /**
     * Fails on fluid in any of the five pieces, so a waterlogged fence does not count. The block
     * under the hay must be dry with a sturdy top. Fences are matched by tag, so the three may be
     * different woods.
     */
    private static boolean matches(ServerLevel level, Build build) {
        if (!fitsHome(level, build) || !loaded(level, build)) return false;
        for (BlockPos position : build.blocks()) {
            if (!level.getFluidState(position).isEmpty()) return false;
        }
        BlockPos ground = build.base.below();
        if (!level.getFluidState(ground).isEmpty()
                || !level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)) return false;
        return level.getBlockState(build.base).is(Blocks.HAY_BLOCK)
                && level.getBlockState(build.base.above()).is(BlockTags.WOODEN_FENCES)
                && level.getBlockState(build.side(-1)).is(BlockTags.WOODEN_FENCES)
                && level.getBlockState(build.side(1)).is(BlockTags.WOODEN_FENCES)
                && level.getBlockState(build.base.above(2)).is(Blocks.CARVED_PUMPKIN);
    }

    /**
     * Rebuilds the structure this player last reviewed from progress variables, truncating them to
     * int. claim checks it against the world.
     */
    private static Build fromPlayer(ServerPlayer player) {
        CampaignState.PlayerProgress progress = progress(player);
        return new Build(new BlockPos((int) progress.variable(KEY + "_x"), (int) progress.variable(KEY + "_y"),
                (int) progress.variable(KEY + "_z")), (int) progress.variable(KEY + "_axis"));
    }

    /**
     * Same as fromPlayer but reads the shared group record, which recognize uses to decide whether
     * to replace it.
     */
    private static Build fromWorld(ServerPlayer player) {
        CampaignState state = state(player);
        return new Build(new BlockPos((int) state.worldVariable(KEY + "_x"), (int) state.worldVariable(KEY + "_y"),
                (int) state.worldVariable(KEY + "_z")), (int) state.worldVariable(KEY + "_axis"));
    }

    /**
     * Acts only for an active player in the overworld within 10 blocks of the changed block (100
     * squared). For each axis, the candidates assume the touched block was the hay, the centre
     * fence, the pumpkin or either side fence. Axis 0 is tried before axis 1, and the first match
     * wins.
     */
    private static void recognize(ServerPlayer player, BlockPos changed) {
        if (!active(player) || player.level() != player.getServer().overworld() || player.distanceToSqr(changed.getCenter()) > 100.0) return;
        for (int axis = 0; axis < 2; axis++) {
            BlockPos below = changed.below();
            // Bases posibles según qué pieza del montaje se haya tocado.
            List<BlockPos> candidates = List.of(changed, below, changed.below(2),
                    below.offset(axis == 0 ? 1 : 0, 0, axis == 1 ? 1 : 0),
                    below.offset(axis == 0 ? -1 : 0, 0, axis == 1 ? -1 : 0));
            for (BlockPos base : candidates) {
                Build build = new Build(base, axis);
                if (!matches(player.serverLevel(), build)) continue;
                CampaignState.PlayerProgress progress = progress(player);
                // Read before SEEN is set so the chat notice appears only on the first successful
                // review.
                boolean firstReview = !progress.flag(SEEN);
                progress.variable(KEY + "_x", base.getX());
                progress.variable(KEY + "_y", base.getY());
                progress.variable(KEY + "_z", base.getZ());
                progress.variable(KEY + "_axis", axis);
                progress.flag(SEEN, true);
                CampaignState state = state(player);
                // Replaces the group record when none exists, or when the stored one is in a
                // loaded area and no longer matches. A stored structure in an unloaded area is
                // kept.
                if (!state.worldFlag(WORLD) || loaded(player.serverLevel(), fromWorld(player))
                        && !matches(player.serverLevel(), fromWorld(player))) {
                    state.worldVariable(KEY + "_x", base.getX());
                    state.worldVariable(KEY + "_y", base.getY());
                    state.worldVariable(KEY + "_z", base.getZ());
                    state.worldVariable(KEY + "_axis", axis);
                    state.worldFlag(WORLD, true);
                }
                if (firstReview) player.sendSystemMessage(Component.literal("Espantamonstruos revisado. Vuelve a ManuJake y cuéntale cómo quedó."));
                return;
            }
        }
    }

    /**
     * Pays only if the player has reviewed a structure and that same structure still matches now.
     * If it was dismantled, left an unloaded area, or now falls outside the settlement's bounds,
     * the player gets the hint dialog instead.
     */
    private static void claim(ServerPlayer player, EntityCustomNpc host) {
        if (!active(player) || !RefugeMoments.nearHome(player, host)) {
            menu(player, host);
            return;
        }
        if (progress(player).flag(SEEN) && matches(player.serverLevel(), fromPlayer(player))) {
            // DONE is set before the reward is given, which makes active false, so a second claim
            // returns to the menu.
            progress(player).flag(DONE, true);
            RefugeMoments.give(player, new ItemStack(Items.PUMPKIN_PIE, 2));
            player.giveExperiencePoints(25);
            player.containerMenu.broadcastChanges();
            CompanionDialogs.show(player, host, "Un refugio con algo nuestro",
                    "¡Eso sí tiene presencia! Moro dice que no ha visto un monstruo acercarse a mirarlo dos veces. Etapalotl cree que podríamos cobrar por entrar a ver su cara."
                            + "\n\nYo digo que ya tenemos otra razón para recordar este lugar. Aquí tienes 2 tartas de calabaza y 25 puntos de XP. Y tranquilo: esta receta no lleva piedras.",
                    List.of(CompanionDialogs.answer("Volver con los amigos", () -> RefugeMoments.menu(player, host))));
            return;
        }
        CompanionDialogs.show(player, host, "Todavía falta una inspección",
                "Acepta el encargo, termina el montaje y acércate a su calabaza tallada para revisarlo con clic derecho. Si alguien lo ha desmontado, reparadlo antes de volver."
                        + "\n\nQuiero verlo terminado antes de darlo por bueno. La casa y el camino ya tienen protección; este guardián necesita tus propias manos.",
                List.of(CompanionDialogs.answer("Ver el montaje", () -> menu(player, host))));
    }

    /**
     * Lowest priority makes this run after other handlers. Only the position is queued here; the
     * shape check waits for the tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && active(player)) pending.put(player.getUUID(), event.getPos().immutable());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void inspect(PlayerInteractEvent.RightClickBlock event) {
        // Limited to the main hand because right-click block events fire once per hand, and
        // checking both would run recognize twice.
        if (event.getEntity() instanceof ServerPlayer player && active(player) && event.getHand() == InteractionHand.MAIN_HAND) {
            recognize(player, event.getPos());
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        if (pending.isEmpty()) return;
        // Works on a copy and empties the queue first, so entries added while recognition runs go
        // into the next tick's batch. Players who have left are skipped.
        Map<UUID, BlockPos> batch = new HashMap<>(pending);
        pending.clear();
        for (Map.Entry<UUID, BlockPos> entry : batch.entrySet()) {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player != null) recognize(player, entry.getValue());
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        pending.clear();
    }
}
