/*
 * Manages 54 guard slots around the rescue prison and district buildings, each recorded as a
 * campaign actor under "rescue_guard_<slot>". Once a second, tick steers loaded guards toward
 * nearby players or back to where they spawned, then tries to spawn one missing guard near a
 * player. killed marks a slot's actor dead and counts the defeat; the dead record stays, so that
 * slot is never refilled. canRepair blocks repairs while a living guard is within 24 blocks.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.world.HouseProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Spawns the guards posted around the rescue prison and districts and keeps them near their posts. */
@EventBusSubscriber(modid = "npcplus")
public final class RescueGuards {
    public static final int TOTAL = 54;
    /**
     * Spawning stops while this many slots hold a not-dead actor, whether or not its entity is
     * loaded.
     */
    public static final int CAP = 24;
    /**
     * This tag is added to every spawned guard; guard() and canRepair recognise guards by the tag
     * rather than by actor records.
     */
    private static final String TAG = "npcplus_rescue_guard";
    private static String key(int slot) { return "rescue_guard_" + slot; }

    public static boolean guard(Entity entity) { return entity.getTags().contains(TAG); }

    private static BlockPos post(MinecraftServer server, int slot) {
        // Slots 0 to 17 guard the prison and 18 to 53 the districts; prison guards have no post
        // until the prison is built.
        if (slot < 18)
            return AdventureWorld.state(server).worldFlag("prison_built")
                    ? AdventureWorld.origin(server).offset(8, 1, -4) : null;
        if (RescueSettlement.replacesDistricts(server))
            return RescueSettlement.guardPost(server, slot);
        // Twelve slots per sector map onto its five jobs through (slot - 18) % 5, so several slots
        // share one post. Example: slot 30 gives sector 1 and job 7.
        int district = (slot - 18) / 12;
        int job = district * 5 + (slot - 18) % 5;
        if (!RescueDistricts.built(server, job)) return null;
        var site = RescueDistricts.site(server, job);
        // The post is the built site offset by (14, 1, 13), the same point the paths start from.
        return site == null ? null : site.offset(14, 1, 13);
    }

    private static Mob create(ServerLevel level, int slot) {
        var id = ResourceLocation.parse(slot % 4 == 0
                ? "kingsandmonsters:ogre_archer" : "kingsandmonsters:ogre_grunt");
        // Every fourth slot is an archer; when the kingsandmonsters types are not registered,
        // pillagers and vindicators are used instead.
        var type = (net.minecraft.world.entity.EntityType<?>) (BuiltInRegistries.ENTITY_TYPE.containsKey(id)
                ? BuiltInRegistries.ENTITY_TYPE.get(id)
                : (slot % 4 == 0 ? net.minecraft.world.entity.EntityType.PILLAGER
                : net.minecraft.world.entity.EntityType.VINDICATOR));
        return type.create(level) instanceof Mob mob ? mob : null;
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        var server = event.getServer();
        if (server.getTickCount() % 20 != 0) return;
        var state = AdventureWorld.state(server);
        if (!state.enabled() || !RescueDistricts.active(server) || AdventureWorld.manual(server)) return;
        var level = server.overworld();
        int alive = 0;
        for (int slot = 0; slot < TOTAL; slot++) {
            var actor = state.actor(key(slot));
            // A recorded, not-dead actor counts toward CAP even when its entity is unloaded or
            // missing.
            if (actor == null || actor.dead()) continue; alive++;
            var entity = level.getEntity(actor.uuid());
            if (!(entity instanceof Mob mob) || !mob.isAlive()) continue;
            if (AdventureWorld.released(server)) continue;
            var target = level.players().stream()
                    .filter(p -> !p.isCreative() && !p.isSpectator() && p.isAlive()
                            && p.distanceToSqr(mob) < 48.0 * 48.0)
                    .min(java.util.Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
            // A guard more than 64 blocks from its recorded spawn point drops its target and walks
            // back; otherwise it attacks the nearest non-creative, non-spectator player within 48
            // blocks.
            if (mob.distanceToSqr(actor.x(), actor.y(), actor.z()) > 64.0 * 64.0) {
                mob.setTarget(null); mob.getNavigation().moveTo(actor.x(), actor.y(), actor.z(), 1.0);
            } else if (target != null) { mob.setTarget(target); mob.setAggressive(true); }
        }
        if (AdventureWorld.released(server) || level.getDifficulty() == Difficulty.PEACEFUL || alive >= CAP) return;
        for (int slot = 0; slot < TOTAL; slot++) {
            // Any slot with an actor record, alive or dead, is skipped, so killed guards are never
            // replaced.
            if (state.actor(key(slot)) != null) continue;
            var center = post(server, slot);
            // A post is filled only while a non-spectator player is within 112 blocks of it.
            if (center == null || level.players().stream().noneMatch(
                    p -> !p.isSpectator() && p.distanceToSqr(center.getCenter()) < 112.0 * 112.0)) continue;
            for (int attempt = 0; attempt < 12; attempt++) {
                // Attempts step 30 degrees around a circle whose start shifts by 137.5 degrees per
                // slot, which spreads neighbouring slots apart; prison guards use radius 18 and
                // district guards 25.
                double angle = (slot * 137.5 + attempt * 30) * Math.PI / 180.0;
                int radius = slot < 18 ? 18 : 25;
                int x = center.getX() + (int) Math.round(Math.cos(angle) * radius);
                int z = center.getZ() + (int) Math.round(Math.sin(angle) * radius);
                if (!level.hasChunk(x >> 4, z >> 4)) continue;
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                var at = new BlockPos(x, y, z);
                // The spot must lie inside the border and outside protected houses, stand on a
                // sturdy top face with no fluid, and be more than 10 blocks from every player.
                if (!level.getWorldBorder().isWithinBounds(at) || HouseProtection.contains(level, at)
                        || !level.getFluidState(at.below()).isEmpty()
                        || !level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)
                        || level.players().stream().anyMatch(p -> p.distanceToSqr(at.getCenter()) < 10.0 * 10.0)) continue;
                var mob = create(level, slot);
                // A type that does not create a Mob ends spawning for this tick.
                if (mob == null) return;
                mob.moveTo(x + 0.5, y, z + 0.5, (float) (angle * 180.0 / Math.PI), 0);
                // Collision and fluid at the feet and head are checked after moveTo because they
                // depend on the mob's position at the spot.
                if (!level.noCollision(mob) || !level.getFluidState(at).isEmpty()
                        || !level.getFluidState(at.above()).isEmpty()) continue;
                mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
                mob.setPersistenceRequired(); mob.addTag(TAG); mob.addTag(key(slot));
                if (level.addFreshEntity(mob)) {
                    state.actor(key(slot), new CampaignState.Actor(mob.getUUID(),
                            level.dimension().location().toString(),
                            mob.getX(), mob.getY(), mob.getZ(), false));
                    // At most one guard is spawned per call.
                    return;
                }
            }
        }
    }

    @SubscribeEvent
    public static void killed(LivingDeathEvent event) {
        // Only tagged guards dying on a server level are handled; the slot is found by matching
        // the UUID against not-dead actors.
        if (!(event.getEntity().level() instanceof ServerLevel level) || !guard(event.getEntity())) return;
        var state = AdventureWorld.state(level.getServer());
        for (int slot = 0; slot < TOTAL; slot++) {
            var actor = state.actor(key(slot));
            if (actor != null && !actor.dead() && actor.uuid().equals(event.getEntity().getUUID())) {
                state.actor(key(slot), new CampaignState.Actor(actor.uuid(), actor.dimension(),
                        actor.x(), actor.y(), actor.z(), true));
                state.worldVariable("rescue_guards_defeated",
                        state.worldVariable("rescue_guards_defeated") + 1);
                return;
            }
        }
    }

    public static boolean canRepair(ServerPlayer player) {
        // Repairs are allowed outright when the expansion is inactive, in manual mode, in creative
        // mode, or for a spectator with permission level 2.
        if (!RescueDistricts.active(player.getServer()) || AdventureWorld.manual(player.getServer())
                || player.isCreative() || (player.hasPermissions(2) && player.isSpectator())) return true;
        var near = player.serverLevel().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(24), mob -> guard(mob) && mob.isAlive());
        if (!near.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                    "Etapalotl: ¡Los guardias nos están vigilando! Derrótalos o aléjalos de las celdas antes de reparar el cierre."));
            return false;
        }
        return true;
    }
}
