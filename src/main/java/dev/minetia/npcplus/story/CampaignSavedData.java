/*
 * Stores the campaign state as a SavedData entry named npcplus_campaign in the overworld's data
 * storage. get either loads the existing entry through load or creates an empty one. The owned
 * CampaignState receives setDirty as its change callback, so every effective mutation marks the
 * data for the next save. save writes each part of the state into named NBT tags, and load reads
 * the same tags back, validating keys with CampaignState.checkKey and refusing data whose schema
 * number is higher than the current one.
 */
package dev.minetia.npcplus.story;

import java.util.Collection;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/// Persistencia de la campaña en el overworld. Un schema más reciente se
/// rechaza en vez de borrarse.
public final class CampaignSavedData extends SavedData {

	public static final String FILE = "npcplus_campaign";
	/**
	 * Binds the no-argument constructor for worlds without saved data and load for existing data;
	 * no data fixer type is passed.
	 */
	public static final Factory<CampaignSavedData> FACTORY = new Factory<>(CampaignSavedData::new,
			CampaignSavedData::load, null);

	/**
	 * this::setDirty adapts the no-argument setDirty to a Runnable, so the state needs no
	 * reference back to this object.
	 */
	private final CampaignState state = new CampaignState(this::setDirty);

	public CampaignState state() {
		return state;
	}

	public static CampaignSavedData get(MinecraftServer server) {
		// computeIfAbsent runs load when a saved entry exists and the constructor otherwise.
		return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE);
	}

	public static CampaignSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
		// A missing Schema tag reads as 0, so only a number above SCHEMA is refused, and older or
		// equal versions load normally.
		if (tag.getInt("Schema") > CampaignState.SCHEMA) throw new IllegalStateException(
				"La campaña fue guardada con una versión más reciente de Plus");
		CampaignSavedData data = new CampaignSavedData();
		CampaignState s = data.state;
		s.enabled(tag.getBoolean("Enabled"));
		// The chapter is clamped here rather than rejected, so a stored 20 becomes 13 and a stored
		// -1 becomes 0.
		s.chapter(Math.max(0, Math.min(CampaignState.MAX_CHAPTER, tag.getInt("Chapter"))));
		readStrings(tag, "WorldFlags", flag -> s.worldFlag(flag, true));
		CompoundTag variables = tag.getCompound("WorldVariables");
		for (String key : variables.getAllKeys()) s.worldVariable(key, variables.getLong(key));
		for (Tag raw : tag.getList("Players", Tag.TAG_COMPOUND)) {
			CompoundTag row = (CompoundTag) raw;
			// Player rows without a UUID are skipped instead of failing the load.
			if (!row.hasUUID("UUID")) continue;
			CampaignState.PlayerProgress p = s.player(row.getUUID("UUID"));
			readStrings(row, "Flags", flag -> p.flag(flag, true));
			readStrings(row, "Advancements", p::advancement);
			readStrings(row, "Dimensions", p::dimension);
			for (int id : row.getIntArray("Quests")) p.quest(id);
			CompoundTag vars = row.getCompound("Variables");
			for (String key : vars.getAllKeys()) p.variable(key, vars.getLong(key));
			CompoundTag items = row.getCompound("ObtainedItems");
			// Negative counts are clamped to 0, and PlayerProgress.obtained stores only a count
			// above the current one, so a stored 0 or negative value leaves no entry.
			for (String key : items.getAllKeys()) p.obtained(key, Math.max(0, items.getInt(key)));
		}
		for (Tag raw : tag.getList("Actors", Tag.TAG_COMPOUND)) {
			CompoundTag row = (CompoundTag) raw;
			// Actor rows without a UUID are skipped, just as player rows are.
			if (!row.hasUUID("UUID")) continue;
			s.actor(row.getString("Key"), new CampaignState.Actor(row.getUUID("UUID"), row.getString("Dimension"),
					row.getDouble("X"), row.getDouble("Y"), row.getDouble("Z"), row.getBoolean("Dead")));
		}
		// The type argument makes a Settlement tag of any other type count as absent.
		if (tag.contains("Settlement", Tag.TAG_COMPOUND)) {
			CompoundTag site = tag.getCompound("Settlement");
			s.settlement(new CampaignState.Site(site.getInt("X"), site.getInt("Y"), site.getInt("Z"),
					site.getInt("Width"), site.getInt("Depth")));
		}
		readStrings(tag, "Structures", s::placed);
		// Every setter call above ran the state's callback and marked this data dirty, so clearing
		// the flag keeps a freshly loaded world from being rewritten without a real change.
		data.setDirty(false);
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		tag.putInt("Schema", CampaignState.SCHEMA);
		tag.putBoolean("Enabled", state.enabled());
		tag.putInt("Chapter", state.chapter());
		tag.put("WorldFlags", strings(state.worldFlags()));
		CompoundTag variables = new CompoundTag();
		state.worldVariables().forEach(variables::putLong);
		tag.put("WorldVariables", variables);
		ListTag players = new ListTag();
		state.players().forEach((uuid, p) -> {
			CompoundTag row = new CompoundTag();
			row.putUUID("UUID", uuid);
			row.put("Flags", strings(p.flags()));
			row.put("Advancements", strings(p.advancements()));
			row.put("Dimensions", strings(p.dimensions()));
			// Quest ids and all string lists are sorted before writing, so the same state always
			// produces the same tag order.
			row.putIntArray("Quests", p.quests().stream().sorted().toList());
			CompoundTag vars = new CompoundTag();
			p.variables().forEach(vars::putLong);
			row.put("Variables", vars);
			CompoundTag items = new CompoundTag();
			p.obtainedItems().forEach(items::putInt);
			row.put("ObtainedItems", items);
			players.add(row);
		});
		tag.put("Players", players);
		ListTag actors = new ListTag();
		state.actors().forEach((key, actor) -> {
			CompoundTag row = new CompoundTag();
			row.putString("Key", key);
			row.putUUID("UUID", actor.uuid());
			row.putString("Dimension", actor.dimension());
			row.putDouble("X", actor.x());
			row.putDouble("Y", actor.y());
			row.putDouble("Z", actor.z());
			row.putBoolean("Dead", actor.dead());
			actors.add(row);
		});
		tag.put("Actors", actors);
		// No Settlement tag is written while no site is set, and load then leaves the settlement
		// unset.
		if (state.settlement() != null) {
			CampaignState.Site site = state.settlement();
			CompoundTag row = new CompoundTag();
			row.putInt("X", site.x());
			row.putInt("Y", site.y());
			row.putInt("Z", site.z());
			row.putInt("Width", site.width());
			row.putInt("Depth", site.depth());
			tag.put("Settlement", row);
		}
		tag.put("Structures", strings(state.structures()));
		return tag;
	}

	private static ListTag strings(Collection<String> values) {
		ListTag list = new ListTag();
		values.stream().sorted().forEach(s -> list.add(StringTag.valueOf(s)));
		return list;
	}

	private static void readStrings(CompoundTag tag, String key, Consumer<String> consumer) {
		ListTag list = tag.getList(key, Tag.TAG_STRING);
		for (int i = 0; i < list.size(); i++) {
			String value = list.getString(i);
			// A stored value that fails the key pattern throws IllegalArgumentException and aborts
			// the whole load.
			CampaignState.checkKey(value);
			consumer.accept(value);
		}
	}
}
