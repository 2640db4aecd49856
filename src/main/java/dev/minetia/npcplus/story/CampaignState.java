/*
 * Holds the mutable campaign facts for a world and, through PlayerProgress, for each player UUID.
 * Every setter checks its key against one pattern and applies the change. Only when the stored
 * value actually differs does it raise the revision counter and run the dirty callback given to
 * the constructor. Player objects are created through player, which hands them the outer changed
 * method, so a player change also raises the world revision and runs the same callback. Getters
 * return unmodifiable views over the live collections.
 */
package dev.minetia.npcplus.story;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/// Hechos persistentes de la aventura. Cada mutación efectiva incrementa la
/// revisión y marca el estado como modificado una sola vez.
public final class CampaignState {

	public static final int SCHEMA = 1;
	public static final int MAX_CHAPTER = 13;
	/**
	 * Keys are 1 to 160 characters of lowercase letters, digits and _ : / . -, so
	 * "minecraft:diamond" passes and "Minecraft:Diamond" does not.
	 */
	private static final Pattern KEY = Pattern.compile("[a-z0-9_:/.-]{1,160}");

	public record Site(int x, int y, int z, int width, int depth) {
		public Site {
			// Both horizontal sides must measure from 1 to 48 blocks, while the coordinates are
			// not limited.
			if (width < 1 || width > 48 || depth < 1 || depth > 48)
				throw new IllegalArgumentException("La estructura debe ocupar entre 1 y 48 bloques por lado");
		}
	}

	public record Actor(UUID uuid, String dimension, double x, double y, double z, boolean dead) {
		public Actor {
			// dimension must pass the key pattern, uuid must be present and each coordinate must
			// be finite, so NaN or an infinity is refused.
			checkKey(dimension);
			if (uuid == null || !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z))
				throw new IllegalArgumentException("Posición de NPC inválida");
		}
	}

	public static final class PlayerProgress {
		private final Runnable dirty;
		private final Set<String> flags = new HashSet<>();
		private final Set<String> advancements = new HashSet<>();
		private final Set<String> dimensions = new HashSet<>();
		private final Set<Integer> quests = new HashSet<>();
		private final Map<String, Long> variables = new HashMap<>();
		private final Map<String, Integer> obtainedItems = new HashMap<>();
		/**
		 * Counts only this player's effective changes; the world revision also rises for each of
		 * them.
		 */
		private long revision;

		private PlayerProgress(Runnable dirty) {
			this.dirty = dirty;
		}

		public long revision() {
			return revision;
		}

		public Set<String> flags() {
			return Collections.unmodifiableSet(flags);
		}

		public Set<String> advancements() {
			return Collections.unmodifiableSet(advancements);
		}

		public Set<String> dimensions() {
			return Collections.unmodifiableSet(dimensions);
		}

		public Set<Integer> quests() {
			return Collections.unmodifiableSet(quests);
		}

		public Map<String, Long> variables() {
			return Collections.unmodifiableMap(variables);
		}

		public Map<String, Integer> obtainedItems() {
			return Collections.unmodifiableMap(obtainedItems);
		}

		public boolean flag(String key) {
			return flags.contains(key);
		}

		public long variable(String key) {
			return variables.getOrDefault(key, 0L);
		}

		public int obtained(String item) {
			return obtainedItems.getOrDefault(item, 0);
		}

		public void flag(String key, boolean value) {
			checkKey(key);
			if (value ? flags.add(key) : flags.remove(key)) changed();
		}

		public void advancement(String id) {
			checkKey(id);
			if (advancements.add(id)) changed();
		}

		public void dimension(String id) {
			checkKey(id);
			if (dimensions.add(id)) changed();
		}

		public void quest(int id) {
			// Negative ids are ignored without error, and so are ids already present.
			if (id >= 0 && quests.add(id)) changed();
		}

		public void variable(String key, long value) {
			checkKey(key);
			// Map.put returns the previous value, so writing the same number again is not a
			// change. The first write of a key does count, even when the value is 0 and
			// variable(key) already reported 0.
			if (!Long.valueOf(value).equals(variables.put(key, value))) changed();
		}

		public void obtained(String item, int count) {
			checkKey(item);
			// Counts only ever rise: with 3 stored, obtained(item, 2) does nothing and
			// obtained(item, 5) stores 5.
			if (count > obtained(item)) {
				obtainedItems.put(item, count);
				changed();
			}
		}

		private void changed() {
			revision++;
			dirty.run();
		}
	}

	private final Runnable dirty;
	private boolean enabled;
	private int chapter;
	private long revision;
	private final Set<String> worldFlags = new HashSet<>();
	private final Map<String, Long> worldVariables = new HashMap<>();
	private final Map<UUID, PlayerProgress> players = new HashMap<>();
	private final Map<String, Actor> actors = new HashMap<>();
	private Site settlement;
	private final Set<String> structures = new HashSet<>();

	public CampaignState(Runnable dirty) {
		this.dirty = dirty;
	}

	public boolean enabled() {
		return enabled;
	}

	public int chapter() {
		return chapter;
	}

	public long revision() {
		return revision;
	}

	public Set<String> worldFlags() {
		return Collections.unmodifiableSet(worldFlags);
	}

	public Map<String, Long> worldVariables() {
		return Collections.unmodifiableMap(worldVariables);
	}

	public Map<UUID, PlayerProgress> players() {
		return Collections.unmodifiableMap(players);
	}

	public Map<String, Actor> actors() {
		return Collections.unmodifiableMap(actors);
	}

	public Site settlement() {
		return settlement;
	}

	public Set<String> structures() {
		return Collections.unmodifiableSet(structures);
	}

	public boolean worldFlag(String key) {
		return worldFlags.contains(key);
	}

	public long worldVariable(String key) {
		return worldVariables.getOrDefault(key, 0L);
	}

	public Actor actor(String key) {
		return actors.get(key);
	}

	/**
	 * True only when a living actor is recorded under key with a UUID other than uuid; an absent
	 * or dead record gives false.
	 */
	public boolean otherLivingActor(String key, UUID uuid) {
		Actor existing = actor(key);
		return existing != null && !existing.dead() && !existing.uuid().equals(uuid);
	}

	public void enabled(boolean value) {
		if (enabled != value) {
			enabled = value;
			changed();
		}
	}

	public void chapter(int value) {
		// Out-of-range values throw even when the chapter would not change.
		if (value < 0 || value > MAX_CHAPTER) throw new IllegalArgumentException("Capítulo fuera de rango");
		if (chapter != value) {
			chapter = value;
			changed();
		}
	}

	public void advanceChapter(int value) {
		// Moves the chapter only forward: with chapter 4, advanceChapter(2) leaves it at 4 and
		// advanceChapter(6) sets 6.
		if (value > chapter) chapter(value);
	}

	public void worldFlag(String key, boolean value) {
		checkKey(key);
		if (value ? worldFlags.add(key) : worldFlags.remove(key)) changed();
	}

	public void worldVariable(String key, long value) {
		checkKey(key);
		if (!Long.valueOf(value).equals(worldVariables.put(key, value))) changed();
	}

	public PlayerProgress player(UUID id) {
		PlayerProgress progress = players.get(id);
		if (progress == null) {
			// The new player's callback is the outer changed rather than the dirty runnable, which
			// is why player changes also raise this object's revision.
			progress = new PlayerProgress(this::changed);
			players.put(id, progress);
			// Creating a player entry counts as a change before any progress is recorded, so the
			// first lookup of a new UUID marks the data dirty.
			changed();
		}
		return progress;
	}

	public void actor(String key, Actor value) {
		checkKey(key);
		// value must not be null, because equals is called on it, and replacing an actor with an
		// equal record is not a change.
		if (!value.equals(actors.put(key, value))) changed();
	}

	public void clearActor(String key) {
		// Removing an absent key is not a change.
		if (actors.remove(key) != null) changed();
	}

	public void settlement(Site value) {
		// value must not be null, because equals is called on it; an equal site leaves the
		// revision unchanged.
		if (!value.equals(settlement)) {
			settlement = value;
			changed();
		}
	}

	public void placed(String key) {
		checkKey(key);
		if (structures.add(key)) changed();
	}

	private void changed() {
		revision++;
		dirty.run();
	}

	public static void checkKey(String key) {
		if (key == null || !KEY.matcher(key).matches())
			throw new IllegalArgumentException("Identificador inválido: " + key);
	}
}
