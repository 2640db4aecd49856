/*
 * Loads the quest order and the dialog-to-quest links from the bundled starter.json once, when the
 * class is first initialised, and answers every query against that fixed definition. next walks
 * the order and returns the first quest that the given facts do not mark as completed. permits
 * builds on next: a quest in the order may start only when it is that next quest, and quests
 * outside the order are never restricted.
 */
package dev.minetia.npcplus.story;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/// Secuencia declarativa de misiones. El JSON controla el orden; Java solo
/// garantiza que sea una permutación exacta e impide saltos o repeticiones.
public final class CampaignSequence {

	/**
	 * order is the validated sequence, quests maps dialog ids to quest ids, and dialogs holds
	 * every dialog id in the file.
	 */
	private record Definition(List<Integer> order, Map<Integer, Integer> quests, Set<Integer> dialogs) {
	}

	/**
	 * Any exception in load escapes class initialisation, so the first use of this class throws
	 * ExceptionInInitializerError and later uses throw NoClassDefFoundError.
	 */
	private static final Definition DEFINITION = load();

	private CampaignSequence() {
	}

	private static Definition load() {
		try {
			JsonObject spec = JsonParser.parseString(CampaignFiles.resource("starter.json")).getAsJsonObject();
			List<Integer> order = new ArrayList<>();
			Set<Integer> known = new HashSet<>();
			for (JsonElement row : spec.getAsJsonArray("quests")) known.add(row.getAsJsonObject().get("id").getAsInt());
			if (spec.has("quest_order"))
				for (JsonElement id : spec.getAsJsonArray("quest_order")) order.add(id.getAsInt());
			else spec.getAsJsonArray("quests").forEach(row -> order.add(row.getAsJsonObject().get("id").getAsInt()));
			// The order must list each quest id exactly once, with no other ids and at most 64
			// entries. With quests 1, 2 and 3, the order [1, 3, 2] passes, [1, 2] fails the set
			// comparison and [1, 1, 2, 3] fails the size comparison.
			if (order.size() > 64 || !new HashSet<>(order).equals(known) || new HashSet<>(order).size() != order.size())
				throw new IllegalArgumentException("Orden de misiones inválido");
			Map<Integer, Integer> quests = new HashMap<>();
			Set<Integer> dialogs = new HashSet<>();
			for (JsonElement element : spec.getAsJsonArray("dialogs")) {
				JsonObject row = element.getAsJsonObject();
				int id = row.get("id").getAsInt();
				dialogs.add(id);
				if (row.has("quest")) quests.put(id, row.get("quest").getAsInt());
			}
			return new Definition(List.copyOf(order), Map.copyOf(quests), Set.copyOf(dialogs));
		} catch (Exception ex) {
			throw new IllegalStateException("Secuencia de Moro inválida", ex);
		}
	}

	public static List<Integer> order() {
		return DEFINITION.order();
	}

	public static boolean managed(int quest) {
		return order().contains(quest);
	}

	public static boolean dialog(int id) {
		return DEFINITION.dialogs().contains(id);
	}

	public static int questFor(int dialog, int fallback) {
		return DEFINITION.quests().getOrDefault(dialog, fallback);
	}

	public static int dialogForQuest(int quest) {
		// This scans a HashMap, so if several dialogs name the same quest, the one returned is not
		// fixed; -1 means that no dialog leads to the quest.
		for (var row : DEFINITION.quests().entrySet())
			if (row.getValue() == quest) return row.getKey();
		return -1;
	}

	/// Primera misión pendiente según el orden, o -1 si no queda ninguna.
	public static int next(CampaignCondition.Facts facts) {
		// With the order [5, 2, 9] and only quest 5 completed, this returns 2.
		for (int id : order()) if (!facts.completedQuest(id)) return id;
		return -1;
	}

	public static boolean permits(int id, CampaignCondition.Facts facts) {
		// With that order, quest 9 is refused until quest 2 is done, while an id outside the order
		// is always allowed.
		return !managed(id) || next(facts) == id;
	}
}
