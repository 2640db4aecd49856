/*
 * Drives boss relic quests for the NPC Moro from a JSON table loaded once when the class
 * initialises. Most quests ask for a relic item found anywhere in the player's inventory. Quests
 * with no item instead check a full netherite armor tier, and one quest checks for a ship. The
 * quest code calls mayComplete and progress to gate completion and update manual objectives.
 * deliver moves one relic into MoroRelicsData and records delivery with world-wide flags, so a
 * relic is given only once per world. Operator commands show relic status and take stored relics
 * back out without undoing story progress.
 */
package dev.minetia.npcplus.story;

import static net.minecraft.commands.Commands.literal;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.QuestData;
import noppes.npcs.quests.QuestManual;

/** Boss relic missions for Moro, loaded from boss_relics.json. */
@EventBusSubscriber(modid = "npcplus")
public final class MoroBossCampaign {
	/**
	 * item, entity and structure may be JSON null and are then stored as null; a null item marks a
	 * quest that has no relic to deliver.
	 */
	public record Mission(int quest, String boss, String item, String meaning, String entity, String structure) {}
	/**
	 * Loaded during class initialisation, so a missing or malformed boss_relics.json throws and
	 * leaves the class unusable.
	 */
	private static final Map<Integer, Mission> MISSIONS = load();
	private static Map<Integer, Mission> load() {
		try {
			LinkedHashMap<Integer, Mission> out = new LinkedHashMap<>();
			for (var el : JsonParser.parseString(CampaignFiles.resource("boss_relics.json")).getAsJsonObject().getAsJsonArray("missions")) {
				JsonObject o = el.getAsJsonObject(); int id = o.get("quest").getAsInt();
				// Keyed by quest id, so a later entry with the same id replaces an earlier one
				// while the map keeps file order.
				out.put(id, new Mission(id, o.get("boss").getAsString(), o.get("item").isJsonNull() ? null : o.get("item").getAsString(), o.get("meaning").getAsString(), o.get("entity").isJsonNull() ? null : o.get("entity").getAsString(), o.get("structure").isJsonNull() ? null : o.get("structure").getAsString()));
			}
			return Collections.unmodifiableMap(out);
		} catch (Exception e) { throw new IllegalStateException("Campaña de reliquias inválida", e); }
	}
	public static boolean managed(int id) { return MISSIONS.containsKey(id); }
	private static String flag(int id) { return "moro_relic_" + id; }
	/**
	 * Three quests check specific mod items. Otherwise a quest counts as available when it is
	 * unknown, has no item, or its item is registered.
	 */
	public static boolean available(int id) { if (id == 710109) return BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse("smallships:oak_cog")); if (id == 710111 || id == 710112) return BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(id == 710111 ? "advancednetherite:netherite_gold_chestplate" : "advancednetherite:netherite_diamond_chestplate")); var m = MISSIONS.get(id); return m == null || m.item == null || BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(m.item)); }
	/**
	 * Vanilla netherite gives tier 1, and the advancednetherite iron, gold, emerald and diamond
	 * pieces give 2 to 5; anything else, including an empty slot, gives 0.
	 */
	private static int tier(ItemStack s, String part) {
		String id = BuiltInRegistries.ITEM.getKey(s.getItem()).toString(); if (id.equals("minecraft:netherite_" + part)) return 1;
		String[] names = {"iron", "gold", "emerald", "diamond"};
		for (int i = 0; i < names.length; i++) if (id.equals("advancednetherite:netherite_" + names[i] + "_" + part)) return i + 2;
		return 0;
	}
	/**
	 * The lowest of the four slots is used, so a diamond set with one vanilla boot is tier 1 and
	 * any missing piece gives 0.
	 */
	public static int armorTier(ServerPlayer p) { return Math.min(Math.min(tier(p.getItemBySlot(EquipmentSlot.HEAD), "helmet"), tier(p.getItemBySlot(EquipmentSlot.CHEST), "chestplate")), Math.min(tier(p.getItemBySlot(EquipmentSlot.LEGS), "leggings"), tier(p.getItemBySlot(EquipmentSlot.FEET), "boots"))); }
	/**
	 * Quests with no item need armor tier 1 for 710110, 3 for 710111 and 5 for any other. Once a
	 * relic has been delivered its quest stays ready for everyone, even without the item.
	 */
	public static boolean ready(ServerPlayer p, int id) { var m = MISSIONS.get(id); if (m == null) return false; if (id == 710109) return shipReady(p); if (m.item == null) return armorTier(p) >= (id == 710110 ? 1 : id == 710111 ? 3 : 5); CampaignState state = CampaignSavedData.get(p.getServer()).state(); if (state.worldFlag(flag(id))) return true; ResourceLocation r = ResourceLocation.parse(m.item); if (!BuiltInRegistries.ITEM.containsKey(r)) return false; Item wanted = BuiltInRegistries.ITEM.get(r); for (int i = 0; i < p.getInventory().getContainerSize(); i++) if (p.getInventory().getItem(i).is(wanted)) return true; return false; }

	private static boolean shipReady(ServerPlayer p) {
		CampaignState st = CampaignSavedData.get(p.getServer()).state();
		// The flag is world-wide, so after one player shows a ship the quest is ready for every
		// player.
		if (st.worldFlag("moro_ship_ready")) return true;
		net.minecraft.tags.TagKey<Item> tag = net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, ResourceLocation.parse("smallships:ships"));
		boolean found=false; for (int i = 0; i < p.getInventory().getContainerSize(); i++) if (p.getInventory().getItem(i).is(tag)) { found=true; break; }
		// Without a ship item, any cog, brigg, galley or drakkar from smallships within 64 blocks
		// around the player counts.
		if (!found) found = !p.serverLevel().getEntities(p, p.getBoundingBox().inflate(64), e -> { var k = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()); return k.getNamespace().equals("smallships") && java.util.Set.of("cog", "brigg", "galley", "drakkar").contains(k.getPath()); }).isEmpty();
		if (found) st.worldFlag("moro_ship_ready", true);
		return found;
	}

	/**
	 * Also requires the campaign to be enabled, Moro loaded in the same level within 8 blocks
	 * (squared distance 64), the quest active and allowed by the campaign sequence.
	 */
	public static boolean mayComplete(ServerPlayer p, int id) { var npc = dev.minetia.npcplus.npc.UniqueNpcManager.loaded(p.getServer()); return CampaignSavedData.get(p.getServer()).state().enabled() && npc != null && p.level() == npc.level() && p.distanceToSqr(npc) <= 64.0 && PlayerData.get(p).questData.activeQuests.containsKey(id) && CampaignSequence.permits(id, CampaignProgressTracker.facts(p)) && ready(p, id); }
	/** Takes one requested item from the player and keeps it with Moro's relics. */
	public static void deliver(ServerPlayer p, int id) {
		// Quests with no item have nothing to take.
		var m = MISSIONS.get(id); if (m == null || m.item == null) return;
		CampaignState st = CampaignSavedData.get(p.getServer()).state();
		// Once the world flag is set, later calls take nothing, so a relic is stored only once.
		if (st.worldFlag(flag(id))) return;
		Item wanted = BuiltInRegistries.ITEM.get(ResourceLocation.parse(m.item));
		for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
			ItemStack s = p.getInventory().getItem(i);
			if (!s.is(wanted)) continue;
			// Only the first matching slot is used. The stack is handed to the relic store before
			// one item is removed, and broadcastChanges refreshes the open menu.
			MoroRelicsData.get(p.getServer()).put(Integer.toString(id), s); s.shrink(1); p.containerMenu.broadcastChanges();
			st.worldFlag(flag(id), true); st.worldVariable("moro_relic_deliveries", st.worldVariable("moro_relic_deliveries") + 1);
			// When every quest that has an item is flagged, the ritual flag is set.
			boolean all = MISSIONS.values().stream().filter(row -> row.item != null).allMatch(row -> st.worldFlag(flag(row.quest)));
			if (all) st.worldFlag("moro_ritual_relics_complete", true); return;
		}
	}
	/**
	 * Every manual objective is set to 1 when ready and 0 when not. put returns the old value, so
	 * a change, or a key with no value yet, triggers a write-back and a client update, and the
	 * result reports whether anything changed.
	 */
	public static boolean progress(ServerPlayer p, QuestData data, QuestManual m) { HashMap<String, Integer> values = m.getManual(data); int value = ready(p, data.quest.id) ? 1 : 0; boolean changed=false; for (var e : m.manuals.entrySet()) if (!Integer.valueOf(value).equals(values.put(e.getKey(), value))) changed = true; if(changed){m.setManual(data, values); PlayerData.get(p).updateClient=true;} return changed; }

	@SubscribeEvent public static void commands(RegisterCommandsEvent e) {
		// Reports each boss as gear preparation, delivered, pending, or missing its mod or item.
		var root = literal("cnpcplus").then(literal("reliquias").requires(c -> c.hasPermission(2)).then(literal("estado").executes(c -> { ServerPlayer p = c.getSource().getPlayerOrException(); CampaignState st = CampaignSavedData.get(p.getServer()).state(); for (var m : MISSIONS.values()) p.sendSystemMessage(Component.literal(m.boss + ": " + (m.item == null ? "preparación de equipo" : st.worldFlag(flag(m.quest)) ? "entregada" : available(m.quest) ? "pendiente" : "falta el mod u objeto"))); return 1; })));
		// Each quest with an item gets a subcommand name, and any id not listed falls to "huevo".
		// A retrieved stack goes into the inventory, and whatever does not fit is dropped at the
		// player.
		var take = literal("recuperar"); for (var m : MISSIONS.values()) if (m.item != null) { String name = switch (m.quest) { case 710100 -> "corona"; case 710101 -> "hielo"; case 710102 -> "diente"; case 710103 -> "craneo"; case 710104 -> "eco"; default -> "huevo"; }; take.then(literal(name).executes(c -> { ServerPlayer p = c.getSource().getPlayerOrException(); ItemStack s = MoroRelicsData.get(p.getServer()).take(Integer.toString(m.quest)); if (s.isEmpty()) { p.sendSystemMessage(Component.literal("Moro no guarda ese objeto: todavía no se entregó o ya fue retirado.")); return 0; } p.getInventory().add(s); if (!s.isEmpty()) p.drop(s, false); p.sendSystemMessage(Component.literal("Objeto entregado retirado para su colocación. El progreso de la historia se conserva.")); return 1; })); }
		e.getDispatcher().register(root);
		// Brigadier merges nodes with the same name, so this puts recuperar beside estado under
		// /cnpcplus reliquias, also at permission level 2.
		e.getDispatcher().register(literal("cnpcplus").then(literal("reliquias").requires(c -> c.hasPermission(2)).then(take)));
	}
}
