/*
 * Keeps at most one Moro, a CustomNPCs NPC marked through its model data, and records it by UUID,
 * dimension, position and death state in the campaign state. Each server tick, while the campaign
 * is enabled, it looks the recorded Moro up in the loaded levels. If Moro is loaded, it may move
 * Moro into the placed house and then refreshes the record. If nothing is recorded, it scans the
 * loaded entities at most every 200 ticks, adopts a marked NPC it finds, or else spawns a fresh
 * clone at the house. The static timers belong to one server and are reset when another server
 * ticks or the server stops.
 */
package dev.minetia.npcplus.npc;

import com.mojang.logging.LogUtils;

import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.world.CampaignStructures;
import dev.minetia.npcplus.world.MoroSpawnPoint;
import dev.minetia.npcplus.world.SettlementManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import noppes.npcs.entity.EntityCustomNpc;

/** Maintains at most one Moro, scanning regions as they become loaded without forcing chunks. */
@EventBusSubscriber(modid = "npcplus")
public final class UniqueNpcManager {
   /**
    * NBT key in the NPC's model extra data; the string value MORO under this key is what marks an
    * NPC as Moro.
    */
   public static final String MARKER = "PibeCampaignCharacter";
   public static final String MORO = "moro";
   public static final String HOME = "moro_house_stage_1_home_assigned";
   /**
    * Server the two timers belong to; the timers are compared against that server's tick count, so
    * a different server instance must start them again from zero.
    */
   private static MinecraftServer scanOwner;
   /**
    * Server tick at or after which the next full entity scan may run; zero lets it run at once.
    */
   private static long nextScan;
   /**
    * Server tick at or after which the next attempt to move Moro into the house may run.
    */
   private static long nextHomeAttempt;

   private UniqueNpcManager() {
   }

   @SubscribeEvent public static void serverTick(ServerTickEvent.Post event) { tick(event.getServer()); }
   @SubscribeEvent public static void serverStopped(ServerStoppedEvent event) { clear(); }
   // A second living Moro (another UUID than the recorded one) is kept out of the world.
   @SubscribeEvent public static void joined(EntityJoinLevelEvent event) {
      if (isMoro(event.getEntity()) && event.getLevel().getServer() != null
         && duplicate(CampaignSavedData.get(event.getLevel().getServer()).state(), event.getEntity().getUUID())) event.setCanceled(true);
   }

   /**
    * False for any entity that is not a CustomNPCs NPC, and for NPCs whose marker holds anything
    * other than MORO.
    */
   public static boolean isMoro(Entity entity) {
      return entity instanceof EntityCustomNpc npc && MORO.equals(npc.modelData.extra.getString(MARKER));
   }

   public static boolean duplicate(CampaignState state, UUID uuid) {
      return state.otherLivingActor(MORO, uuid);
   }

   /**
    * Overwrites the single MORO record with the NPC's current UUID, dimension id string and
    * coordinates, so the record follows Moro while it is loaded.
    */
   public static void remember(EntityCustomNpc npc, boolean dead) {
      CampaignState state = CampaignSavedData.get(npc.getServer()).state();
      state.actor(MORO, new CampaignState.Actor(npc.getUUID(), npc.level().dimension().location().toString(),
         npc.getX(), npc.getY(), npc.getZ(), dead));
   }

   /**
    * Looks only at entities loaded right now, so it returns null when there is no record, when
    * Moro sits in an unloaded area, or when the entity with that UUID is not a CustomNPCs NPC; the
    * marker is not checked.
    */
   public static EntityCustomNpc loaded(MinecraftServer server) {
      CampaignState.Actor actor = CampaignSavedData.get(server).state().actor(MORO);
      if (actor == null) return null;
      for (ServerLevel level : server.getAllLevels()) {
         Entity entity = level.getEntity(actor.uuid());
         if (entity instanceof EntityCustomNpc npc) return npc;
      }
      return null;
   }

   public static void tick(MinecraftServer server) {
      if (scanOwner != server) {
         clear();
         scanOwner = server;
      }
      CampaignState state = CampaignSavedData.get(server).state();
      // A disabled campaign neither scans, spawns nor moves Moro, and the timers stay where they
      // are.
      if (!state.enabled()) return;
      EntityCustomNpc loaded = loaded(server);
      if (loaded != null) {
         // A move is only tried for a living Moro in the Overworld whose house area is already
         // loaded, so no chunks are loaded for it.
         if (homePending(state) && !loaded.isKilled() && loaded.level() == server.overworld()
            && server.getTickCount() >= nextHomeAttempt
            && SettlementManager.homeLoaded(server, state.settlement())) {
            // The deadline is set before the attempt, so a failing attempt is repeated at most
            // every 200 ticks instead of every tick.
            nextHomeAttempt = server.getTickCount() + 200L;
            try {
               // Only move Moro when the placed house is the bundled one.
               if (CampaignStructures.isBundledHouse(server)) returnHome(server);
            } catch (Exception ex) {
               // Only the first failure is logged; the pending flag stays set until a successful
               // move or spawn clears it, which keeps repeated failures out of the log.
               if (!state.worldFlag("moro_home_pending")) LogUtils.getLogger().warn("[npcplus] Moro espera un lugar seguro dentro de la casa", ex);
               state.worldFlag("moro_home_pending", true);
            }
         }
         // Runs every tick, so the saved position and death state track the loaded entity.
         remember(loaded, loaded.isKilled());
         return;
      }
      // A record exists but its entity is not loaded; nothing is scanned or spawned, so an
      // unloaded Moro is never replaced by a second one.
      if (state.actor(MORO) != null) return;
      if (server.getTickCount() < nextScan) return;
      nextScan = server.getTickCount() + 200L;
      ArrayList<EntityCustomNpc> found = new ArrayList<>();
      for (ServerLevel level : server.getAllLevels()) {
         // getAllEntities covers only entities currently loaded in each level, so this scan does
         // not force chunks.
         for (Entity entity : level.getAllEntities()) {
            if (isMoro(entity) && entity instanceof EntityCustomNpc npc) found.add(npc);
         }
      }
      // Sorting by UUID string makes the choice among duplicates stable; with UUIDs beginning
      // "1f…" and "a0…", the "1f…" one is adopted.
      found.sort(Comparator.comparing(n -> n.getUUID().toString()));
      if (!found.isEmpty()) {
         // The flag is true only when more than one marked NPC was found.
         state.worldFlag("moro_duplicados_previos", found.size() > 1);
         remember(found.getFirst(), false);
         return;
      }
      // A new Moro is only spawned once the house is listed as placed and its area is loaded.
      if (state.structures().contains("moro_house_stage_1") && SettlementManager.homeLoaded(server, state.settlement())) {
         CampaignState.Site site = state.settlement();
         try {
            spawn(server.overworld(), MoroSpawnPoint.find(server, site));
            state.worldFlag(HOME, true);
            state.worldFlag("moro_home_pending", false);
         } catch (Exception ex) {
            // No record has been written, so the next scan 200 ticks later tries the spawn again.
            state.worldFlag("moro_spawn_pendiente", true);
         }
      }
   }

   public static void clear() {
      scanOwner = null;
      nextHomeAttempt = 0L;
      nextScan = 0L;
   }

   public static boolean homePending(CampaignState state) {
      return MoroHome.pending(state);
   }

   /**
    * Checks run in order and each failure throws an IllegalStateException whose message tells the
    * player what to do; nothing is moved until every check has passed.
    */
   public static EntityCustomNpc returnHome(MinecraftServer server) throws Exception {
      CampaignState state = CampaignSavedData.get(server).state();
      if (state.settlement() == null || !state.structures().contains("moro_house_stage_1")) throw new IllegalStateException("La casa de Moro todavía no está colocada");
      EntityCustomNpc npc = loaded(server);
      if (npc == null) throw new IllegalStateException("Moro no está cargado; visita su ubicación para que pueda volver a casa");
      if (npc.isKilled()) throw new IllegalStateException("Moro está derrotado; no se revivirá ni se duplicará automáticamente");
      if (npc.level() != server.overworld()) throw new IllegalStateException("Moro está en otra dimensión; primero debe volver al Overworld");
      if (!SettlementManager.homeLoaded(server, state.settlement())) {
         throw new IllegalStateException("Visita primero la casa para cargar su terreno; no se forzará la generación de chunks");
      }
      StructureTemplate template = CampaignStructures.get(server, "moro_house_stage_1").orElseThrow(() -> new IllegalStateException("Falta la estructura de la casa"));
      CampaignState.Site site = state.settlement();
      Vec3i size = template.getSize();
      // The saved site must match the template footprint; a 9 by 7 site with a 9 by 8 template is
      // refused.
      if (size.getX() != site.width() || size.getZ() != site.depth()) throw new IllegalStateException("La casa instalada no coincide con el asentamiento guardado");
      Vec3 position = MoroSpawnPoint.find(server, site);
      // Stopping the path, clearing velocity and resetting fall distance keeps the NPC from
      // carrying movement or fall damage through the teleport.
      npc.getNavigation().stop();
      npc.setDeltaMovement(Vec3.ZERO);
      npc.fallDistance = 0;
      npc.teleportTo(position.x, position.y, position.z);
      // The AI start position is moved too, so the NPC treats the house as its place rather than
      // where it stood before.
      npc.ais.setStartPos(BlockPos.containing(position));
      npc.updateClient = true;
      remember(npc, false);
      state.worldFlag(HOME, true);
      state.worldFlag("moro_home_pending", false);
      return npc;
   }

   /**
    * When a living Moro is already recorded this returns the loaded one or throws, so it never
    * creates a second; only a missing or dead record leads to a new clone.
    */
   public static EntityCustomNpc spawn(ServerLevel level, Vec3 position) throws Exception {
      MinecraftServer server = level.getServer();
      CampaignState state = CampaignSavedData.get(server).state();
      CampaignState.Actor existing = state.actor(MORO);
      if (existing != null && !existing.dead()) {
         EntityCustomNpc loaded = loaded(server);
         if (loaded != null) return loaded;
         throw new IllegalStateException("Moro ya está registrado en otra zona; no se creará un duplicado");
      }
      CompoundTag clone = CampaignContent.moroClone(server);
      // Both UUID key forms are removed so the created entity receives a fresh UUID rather than
      // the clone's; Pos is removed because the position is set below.
      clone.remove("UUID");
      clone.remove("UUIDMost");
      clone.remove("UUIDLeast");
      clone.remove("Pos");
      Entity entity = EntityType.create(clone, level).orElseThrow(() -> new IllegalStateException("El clon de Moro es inválido"));
      if (!(entity instanceof EntityCustomNpc npc)) throw new IllegalStateException("Moro debe ser un NPC de CustomNPCs");
      npc.setPos(position);
      npc.ais.setStartPos(BlockPos.containing(position));
      // The marker is written here, so isMoro recognises the new NPC even if the clone data lacks
      // it.
      npc.modelData.extra.putString(MARKER, MORO);
      // Keeps the NPC from despawning when no player is near.
      npc.setPersistenceRequired();
      // The record is written only after the level accepts the entity, so a failed add leaves no
      // record.
      if (!level.addFreshEntity(npc)) throw new IllegalStateException("No se pudo añadir Moro al mundo");
      remember(npc, false);
      state.worldFlag("moro_spawn_pendiente", false);
      return npc;
   }

   /**
    * A living record needs its entity loaded, so it can be discarded before the replacement
    * appears; a dead record may be replaced while unloaded.
    */
   public static EntityCustomNpc respawn(MinecraftServer server) throws Exception {
      CampaignState state = CampaignSavedData.get(server).state();
      CampaignState.Actor record = state.actor(MORO);
      if (record == null) throw new IllegalStateException("Usa npc spawn moro para elegir la primera posición");
      EntityCustomNpc current = loaded(server);
      if (current == null && !record.dead()) throw new IllegalStateException("Moro no está cargado; visita su ubicación antes de reemplazarlo");
      // The dimension string is the one remember stored from the level's key location.
      ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION,
         ResourceLocation.parse(record.dimension())));
      if (level == null) throw new IllegalStateException("La dimensión de Moro no está disponible");
      if (current != null) current.discard();
      // Clearing the record first stops spawn from returning the old entity or refusing because of
      // it.
      state.clearActor(MORO);
      return spawn(level, new Vec3(record.x(), record.y(), record.z()));
   }
}
