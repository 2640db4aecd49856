/*
 * Turns a campaign rules JSON object into an immutable CampaignRules, and rejects it when its
 * schema number differs from CampaignState.SCHEMA. Quest, dialog and manual-objective conditions
 * are read into maps keyed by non-negative integer ids. Milestones are read in file order, with
 * unique ids and bounded chapters. Each condition then adds the item and advancement ids it refers
 * to, so both tracked sets are complete once parsing ends.
 */
package dev.minetia.npcplus.story;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/// Requisitos declarativos de la campaña. Valida identificadores y capítulos en
/// tiempo de carga para descubrir errores antes de iniciar partidas.
public record CampaignRules(Map<Integer, CampaignCondition> quests, Map<Integer, CampaignCondition> dialogs,
		Map<Integer, CampaignCondition> manualObjectives, List<Milestone> milestones, Set<String> trackedItems,
		Set<String> trackedAdvancements) {

	/**
	 * flags holds world flag keys already checked by CampaignState.checkKey, and chapterMinimum
	 * lies between 0 and CampaignState.MAX_CHAPTER.
	 */
	public record Milestone(String id, CampaignCondition condition, int chapterMinimum, List<String> flags) {
	}

	public static CampaignRules parse(JsonObject json) {
		// intValueExact throws on a fractional or out-of-range schema value such as 1.5, so only
		// an exact integer equal to SCHEMA passes.
		if (json.get("schema").getAsBigDecimal().intValueExact() != CampaignState.SCHEMA)
			throw new IllegalArgumentException("Versión de requisitos incompatible");

		Map<Integer, CampaignCondition> quests = rules(json, "quests");
		Map<Integer, CampaignCondition> dialogs = rules(json, "dialogs");
		Map<Integer, CampaignCondition> manual = rules(json, "manual_objectives");
		List<Milestone> milestones = new ArrayList<>();
		Set<String> ids = new HashSet<>();
		if (json.has("milestones"))
			for (JsonElement element : json.getAsJsonArray("milestones")) {
				JsonObject row = element.getAsJsonObject();
				String id = row.get("id").getAsString();
				// The id is checked with a "milestone:" prefix, so after those 10 characters the
				// key pattern's 160-character limit leaves at most 150 characters for the id
				// itself.
				CampaignState.checkKey("milestone:" + id);
				if (!ids.add(id))
					throw new IllegalArgumentException("Hito duplicado: " + id);
				// A missing chapter_min means chapter 0, and any value outside 0 to MAX_CHAPTER is
				// rejected below.
				int chapter = row.has("chapter_min") ? row.get("chapter_min").getAsBigDecimal().intValueExact() : 0;
				if (chapter < 0 || chapter > CampaignState.MAX_CHAPTER)
					throw new IllegalArgumentException("Capítulo inválido");
				List<String> flags = new ArrayList<>();
				if (row.has("world_flags"))
					for (JsonElement flag : row.getAsJsonArray("world_flags")) {
						String key = flag.getAsString();
						CampaignState.checkKey(key);
						flags.add(key);
					}
				milestones.add(new Milestone(id, CampaignCondition.parse(row.get("when")), chapter, List.copyOf(flags)));
			}

		Set<String> items = new HashSet<>();
		Set<String> advancements = new HashSet<>();
		// Each condition's references call receives both accumulating sets, so items and
		// advancements gather ids from all four rule groups.
		quests.values().forEach(r -> r.references(items, advancements));
		dialogs.values().forEach(r -> r.references(items, advancements));
		manual.values().forEach(r -> r.references(items, advancements));
		milestones.forEach(m -> m.condition().references(items, advancements));
		// These five item ids are tracked whether or not any condition mentions them.
		items.addAll(Set.of("minecraft:diamond", "minecraft:blaze_rod", "minecraft:ancient_debris",
				"minecraft:totem_of_undying", "minecraft:dragon_egg"));
		return new CampaignRules(Map.copyOf(quests), Map.copyOf(dialogs), Map.copyOf(manual), List.copyOf(milestones),
				Set.copyOf(items), Set.copyOf(advancements));
	}

	private static Map<Integer, CampaignCondition> rules(JsonObject json, String key) {
		Map<Integer, CampaignCondition> map = new HashMap<>();
		if (!json.has(key)) return map;
		for (var entry : json.getAsJsonObject(key).entrySet()) {
			// Keys must be decimal integers, because Integer.parseInt throws NumberFormatException
			// otherwise, and a negative id such as "-3" is rejected on the next line; a missing
			// section yields an empty map.
			int id = Integer.parseInt(entry.getKey());
			if (id < 0) throw new IllegalArgumentException("ID de misión/diálogo inválido");
			map.put(id, CampaignCondition.parse(entry.getValue()));
		}
		return map;
	}
}
