/*
 * Keeps a cached box around the campaign house and vetoes block changes inside it or inside the
 * extra zones kept by ProtectedZones. The handler on each server tick's Pre event first clears the
 * editing player, then rebuilds the box from campaign saved data. The break, place, explosion,
 * mob, fluid, tool, trample, piston and right-click handlers then ask contains. contains lets a
 * player in active edit mode through before any box is tested. The cached home is volatile and is
 * cleared when the server stops.
 */
package dev.minetia.npcplus.world;

import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "npcplus")
public final class HouseProtection {
    /**
     * Null while there is no settlement or no stage-1 structure; contains copies it into a local
     * so both of its checks see the same record.
     */
    private static volatile ProtectedHome home;

    private HouseProtection() {
    }

    private record ProtectedHome(ServerLevel level, HouseBounds bounds) {
    }

    /**
     * Recalcula la caja protegida de la casa actual. La altura se guarda en una
     * variable del mundo para no abrir la estructura en cada tick.
     */
    public static void refresh(MinecraftServer server) {
        // Example of the resulting box: site at (100, 64, 200), width 10, depth 12 and height 20
        // give corners (100, 62, 200) and (109, 83, 211).
        var state = CampaignSavedData.get(server).state();
        CampaignState.Site site = state.settlement();
        if (site == null || !state.structures().contains("moro_house_stage_1")) {
            home = null;
            return;
        }
        // A stored value outside 1..48 counts as unset. The template's Y size is then used, with
        // 48 when the template is absent or the lookup throws, and the result is written back so
        // later ticks skip the lookup.
        int height = (int) state.worldVariable("moro_house_height");
        if (height < 1 || height > 48) {
            try {
                height = CampaignStructures.get(server, "moro_house_stage_1")
                        .map(template -> template.getSize().getY()).orElse(48);
            } catch (Exception ignored) {
                height = 48;
            }
            state.worldVariable("moro_house_height", height);
        }
        // Desde dos bloques bajo el suelo de la casa hasta la altura de la estructura.
        home = new ProtectedHome(server.overworld(), new HouseBounds(
                site.x(), site.y() - 2, site.z(),
                site.x() + site.width() - 1, site.y() + height - 1,
                site.z() + site.depth() - 1));
    }

    /** Devuelve true si la posición pertenece al hogar o a una zona adicional, salvo que el modo edición esté activo. */
    public static boolean contains(LevelAccessor level, BlockPos position) {
        // Checked first, so a player in active edit mode passes for both the house and the extra
        // zones.
        if (ProtectedZones.bypass(level)) {
            return false;
        }
        ProtectedHome current = home;
        // && binds tighter than ||, so the house test and the extra-zone test are alternatives;
        // the house only matches in the same level object it was built for, the overworld.
        return current != null && current.level == level
                && current.bounds.contains(position.getX(), position.getY(), position.getZ())
                || level instanceof ServerLevel serverLevel
                && ProtectedZones.contains(serverLevel, position);
    }

    /**
     * Only block type, fluid type and fluid amount are compared; other state properties of the
     * same block may differ and still count as allowed.
     */
    public static boolean allows(BlockState previous, BlockState next) {
        return previous.getBlock() == next.getBlock()
                && previous.getFluidState().getType() == next.getFluidState().getType()
                && previous.getFluidState().getAmount() == next.getFluidState().getAmount();
    }

    /**
     * HIGHEST runs this before other tick work. end drops any editing player left on this thread
     * from earlier actions, so a stale bypass cannot carry into this tick.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(ServerTickEvent.Pre event) {
        ProtectedZones.end();
        refresh(event.getServer());
    }

    /**
     * Running at LOWEST with receiveCanceled makes this the last word: the break stays canceled
     * inside the box whatever earlier handlers decided.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void broken(BlockEvent.BreakEvent event) {
        if (contains(event.getLevel(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (contains(event.getLevel(), event.getPos())) {
            event.setCanceled(true);
        }
        // For multi-block placements, any replaced position inside the box cancels the whole
        // placement, even when the clicked position is outside.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            for (BlockSnapshot snapshot : multi.getReplacedBlockSnapshots()) {
                if (contains(event.getLevel(), snapshot.getPos())) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void explosion(ExplosionEvent.Detonate event) {
        // Removing the protected positions lets the explosion go on outside while sparing every
        // block inside.
        event.getAffectedBlocks().removeIf(position -> contains(event.getLevel(), position));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void mob(LivingDestroyBlockEvent event) {
        if (contains(event.getEntity().level(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void liquid(BlockEvent.FluidPlaceBlockEvent event) {
        if (contains(event.getLevel(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void tool(BlockEvent.BlockToolModificationEvent event) {
        if (contains(event.getLevel(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void trample(BlockEvent.FarmlandTrampleEvent event) {
        if (contains(event.getLevel(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void piston(PistonEvent.Pre event) {
        // The base and the cell in front of its face are checked before the structure is resolved.
        if (contains(event.getLevel(), event.getPos())
                || contains(event.getLevel(), event.getFaceOffsetPos())) {
            event.setCanceled(true);
            return;
        }
        PistonStructureResolver helper = event.getStructureHelper();
        // When the structure cannot be resolved nothing moves, so there is nothing more to check.
        if (helper == null || !helper.resolve()) {
            return;
        }
        // Each pushed block is tested where it stands, where it lands and in the cell behind it,
        // so a push can neither pull a block out of the box nor shove one into it.
        for (BlockPos position : helper.getToPush()) {
            Direction direction = event.getDirection();
            if (contains(event.getLevel(), position)
                    || contains(event.getLevel(), position.relative(direction))
                    || contains(event.getLevel(), position.relative(direction.getOpposite()))) {
                event.setCanceled(true);
                return;
            }
        }
        // Blocks the piston would break, such as fragile ones in the way, are also protected.
        for (BlockPos position : helper.getToDestroy()) {
            if (contains(event.getLevel(), position)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void use(PlayerInteractEvent.RightClickBlock event) {
        Item item = event.getItemStack().getItem();
        // Items that can place blocks, fluids or fire.
        boolean changes = item instanceof BlockItem
                || item instanceof BucketItem
                || item == Items.FLINT_AND_STEEL
                || item == Items.FIRE_CHARGE;
        // Tests both the clicked block and its neighbour on the clicked face, where a placed block
        // would land. Only the item use is denied; the block's own use result is left as it was.
        if (changes && (contains(event.getLevel(), event.getPos())
                || event.getFace() != null && contains(event.getLevel(), event.getPos().relative(event.getFace())))) {
            event.setUseItem(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Drops the reference to the stopped server's level so a later start cannot match against
        // it.
        home = null;
    }
}
