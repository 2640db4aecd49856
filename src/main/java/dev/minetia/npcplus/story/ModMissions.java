/*
 * Runs operator-defined side missions whose list is shared by every player, while progress and
 * rewards are tracked for each player separately. The mission list lives in one saved-data store
 * on the overworld. Kill counts and claim flags are kept in each player's campaign state, keyed by
 * the mission key. The death handler raises kill counters. /misiones shows progress and offers a
 * claim button once the target is met, and claiming sets a flag before paying the experience.
 * Operator commands under /npcplus misiones create missions and change their reward.
 */
package dev.minetia.npcplus.story;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Extra missions created by operators. Each player claims their own reward. */
@EventBusSubscriber(modid = "npcplus")
public final class ModMissions extends SavedData {
	/**
	 * Kind is "enemigo" (kill count) or "logro" (advancement), the only kinds creation accepts.
	 * Target is an entity type id or an advancement id, count is the amount needed, and xp is the
	 * reward paid to each player.
	 */
	private record Mission(String kind, String target, int count, String title, int xp) {}
	/**
	 * LinkedHashMap keeps creation order, so /misiones lists and save writes missions in the order
	 * operators created them.
	 */
	private final Map<String, Mission> missions = new LinkedHashMap<>();
	/**
	 * An empty store is built with the constructor and an existing one with load; no data fixer
	 * type is given.
	 */
	private static final Factory<ModMissions> FACTORY = new Factory<>(ModMissions::new, ModMissions::load, null);

	public static ModMissions get(MinecraftServer s) {
		// Every command and the death handler go through this single store, which is created empty
		// on first request.
		return s.overworld().getDataStorage().computeIfAbsent(FACTORY, "npcplus_mod_missions");
	}

	private static ModMissions load(CompoundTag tag, HolderLookup.Provider p) {
		ModMissions result = new ModMissions();
		// Only compound entries are read. A missing list reads as empty, so the store starts
		// with no missions.
		for (Tag t : tag.getList("Missions", Tag.TAG_COMPOUND)) {
			CompoundTag m = (CompoundTag) t;
			// Entries saved without an XP field take the reward from defaultXp for their kind,
			// target and count.
			result.missions.put(m.getString("Key"), new Mission(m.getString("Kind"), m.getString("Target"), m.getInt("Count"), m.getString("Title"),
					m.contains("XP") ? m.getInt("XP") : defaultXp(m.getString("Kind"), m.getString("Target"), m.getInt("Count"))));
		}
		// Marking the store dirty makes the next save write those computed rewards, so older
		// entries keep a fixed value from then on.
		if (tag.getList("Missions", Tag.TAG_COMPOUND).stream().anyMatch(entry -> !((CompoundTag) entry).contains("XP"))) result.setDirty();
		return result;
	}

	/**
	 * Writes every field, including XP, so load reads back exactly what was saved.
	 */
	@Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider p) {
		ListTag list = new ListTag();
		missions.forEach((key, m) -> {
			CompoundTag r = new CompoundTag(); r.putString("Key", key); r.putString("Kind", m.kind);
			r.putString("Target", m.target); r.putInt("Count", m.count); r.putString("Title", m.title); r.putInt("XP", m.xp); list.add(r);
		});
		tag.put("Missions", list); return tag;
	}

	/**
	 * Advancement missions pay a flat 50. A kill mission pays a per-target base times count, so 3
	 * kills of "kingsandmonsters:ogre_lord" give 600.
	 */
	private static int defaultXp(String kind, String target, int count) {
		if (kind.equals("logro")) return 50;
		int base = switch (target) {
			case "kingsandmonsters:ogre_lord" -> 200;
			case "block_factorys_bosses:yeti" -> 350;
			case "block_factorys_bosses:kraken" -> 550;
			case "block_factorys_bosses:infernal_dragon" -> 900;
			case "archaion:last_of_deepslate" -> 1500;
			case "minecraft:ender_dragon" -> 2500;
			default -> 10;
		};
		// Unlisted targets (base 10) are capped at 5000 and listed ones at 100000, with a floor of
		// 1. For example, 1000 kills of an unlisted mob gives 10000, which is capped to 5000, and
		// a stored count of 0 still pays 1.
		return (int) Math.max(1, Math.min(base == 10 ? 5000L : 100000L, (long) base * count));
	}

	/**
	 * An advancement mission reads 1 once the player has completed the advancement and 0
	 * otherwise, including when the advancement no longer exists.
	 */
	private static long progress(ServerPlayer p, String key, Mission m) {
		if (m.kind.equals("logro")) {
			AdvancementHolder a = p.getServer().getAdvancements().get(ResourceLocation.parse(m.target));
			return a != null && p.getAdvancements().getOrStartProgress(a).isDone() ? 1 : 0;
		}
		// The kill counter is per player and per key and is raised only by killed; it reads 0 if
		// the player never counted a kill.
		return CampaignSavedData.get(p.getServer()).state().player(p.getUUID()).variable("modmission:" + key);
	}

	/**
	 * This flag, set by claim, is the only record that a player's reward was paid.
	 */
	private static boolean claimed(ServerPlayer p, String key) {
		return CampaignSavedData.get(p.getServer()).state().player(p.getUUID()).flags().contains("modreward:" + key);
	}

	private static void message(ServerPlayer p, String text) { p.sendSystemMessage(Component.literal(text)); }

	private static int list(ServerPlayer p) {
		boolean any = false;
		for (var e : get(p.getServer()).missions.entrySet()) {
			// Claimed missions are skipped entirely, so any becomes true only when at least one
			// unclaimed mission is shown.
			String key = e.getKey(); Mission m = e.getValue(); if (claimed(p, key)) continue; any = true;
			long n = progress(p, key, m); MutableComponent line = Component.literal(m.title + " — " + n + "/" + m.count + " · " + m.xp + " XP");
			// The green button runs the claim command with this key, and it appears only once
			// progress has reached the required count.
			if (n >= m.count) line.append(Component.literal(" [Cobrar]").withStyle(s -> s.withColor(ChatFormatting.GREEN).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/misiones cobrar " + key))));
			p.sendSystemMessage(line);
		}
		if (!any) message(p, "No tienes encargos adicionales pendientes.");
		// Returns 1 even when nothing was listed, so the command never reports failure here.
		return 1;
	}

	private static int claim(ServerPlayer p, String key) {
		// An unknown key and an already claimed one get the same refusal.
		Mission m = get(p.getServer()).missions.get(key); if (m == null || claimed(p, key)) { message(p, "Ese encargo no está disponible."); return 0; }
		if (progress(p, key, m) < m.count) { message(p, "Todavía no has completado el objetivo."); return 0; }
		// The flag is set before the experience is given, so a repeated click fails the claimed
		// check and cannot pay twice.
		CampaignSavedData.get(p.getServer()).state().player(p.getUUID()).flag("modreward:" + key, true);
		p.giveExperiencePoints(m.xp);
		message(p, "Encargo completado: " + m.title + ". Recibes " + m.xp + " puntos de experiencia."); return 1;
	}

	/**
	 * Lowest priority lets this run after other handlers, so it skips deaths they cancelled. The
	 * killer is the source's causing entity, which must be a server player.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void killed(LivingDeathEvent e) {
		if (e.getEntity().level().isClientSide || e.isCanceled() || !(e.getSource().getEntity() instanceof ServerPlayer p)) return;
		String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getEntity().getType()).toString();
		for (var entry : get(p.getServer()).missions.entrySet()) {
			// Only kill missions whose target exactly matches the registry id of the dead entity,
			// and which this player has not claimed, are counted.
			Mission m = entry.getValue(); String key = entry.getKey(); if (!m.kind.equals("enemigo") || !m.target.equals(id) || claimed(p, key)) continue;
			var data = CampaignSavedData.get(p.getServer()).state().player(p.getUUID()); String counter = "modmission:" + key; long old = data.variable(counter);
			// The counter stops at the required count, so kills after completion do not raise it
			// further.
			if (old >= m.count) continue; data.variable(counter, old + 1);
			// The completion notice is sent once, on the kill that brings the counter exactly to
			// the count.
			if (old + 1 == m.count) message(p, "Objetivo completado: " + m.title + ". Abre /misiones para cobrar.");
		}
	}

	@SubscribeEvent public static void commands(RegisterCommandsEvent event) {
		// The player commands need no permission, and getPlayerOrException makes them fail when
		// run from the console.
		event.getDispatcher().register(literal("misiones").executes(c -> list(c.getSource().getPlayerOrException()))
				.then(literal("cobrar").then(argument("clave", StringArgumentType.word())
						.suggests((c, b) -> SharedSuggestionProvider.suggest(get(c.getSource().getServer()).missions.keySet(), b))
						.executes(c -> claim(c.getSource().getPlayerOrException(), StringArgumentType.getString(c, "clave"))))));
		var create = literal("crear").then(argument("clave", StringArgumentType.word()).then(argument("tipo", StringArgumentType.word())
				.suggests((c, b) -> SharedSuggestionProvider.suggest(new String[]{"enemigo", "logro"}, b))
				.then(argument("objetivo", ResourceLocationArgument.id()).suggests((c, b) -> {
					// Target suggestions depend on the type typed earlier: advancement ids for
					// "logro", otherwise entity type ids.
					if (StringArgumentType.getString(c, "tipo").equals("logro")) {
						return SharedSuggestionProvider.suggest(c.getSource().getServer().getAdvancements().getAllAdvancements().stream().map(a -> a.id().toString()), b);
					}
					return SharedSuggestionProvider.suggest(BuiltInRegistries.ENTITY_TYPE.keySet().stream().map(Object::toString), b);
				}).then(argument("cantidad", IntegerArgumentType.integer(1, 100000)).then(argument("titulo", StringArgumentType.greedyString()).executes(c -> {
					CommandSourceStack source = c.getSource(); ModMissions store = get(source.getServer());
					String key = StringArgumentType.getString(c, "clave"), kind = StringArgumentType.getString(c, "tipo"), target = ResourceLocationArgument.getId(c, "objetivo").toString(), title = StringArgumentType.getString(c, "titulo");
					ResourceLocation id = ResourceLocation.tryParse(target); int count = IntegerArgumentType.getInteger(c, "cantidad");
					// A kill target must be a registered entity type. An advancement target must
					// exist and needs count 1, because its progress is only 0 or 1. Any other type
					// is invalid.
					boolean valid = id != null && (kind.equals("enemigo") ? BuiltInRegistries.ENTITY_TYPE.containsKey(id) : kind.equals("logro") && count == 1 && source.getServer().getAdvancements().get(id) != null);
					// The key must be 1 to 40 characters of lowercase letters, digits, '_' or '-'.
					// It must be new, the title must be at most 160 characters, and the store must
					// hold fewer than 128 missions; all these failures share one message.
					if (!key.matches("[a-z0-9_-]{1,40}") || !valid || title.length() > 160 || store.missions.containsKey(key) || store.missions.size() >= 128) {
						source.sendFailure(Component.literal("Usa una clave nueva, un objetivo instalado y cantidad 1 para logros. Máximo 128 encargos.")); return 0;
					}
					// The reward starts from defaultXp and can be changed later with the xp
					// command.
					store.missions.put(key, new Mission(kind, target, count, title, defaultXp(kind, target, count))); store.setDirty();
					source.sendSuccess(() -> Component.literal("Encargo creado para todos: " + title + ". Recompensa individual: " + defaultXp(kind, target, count) + " XP. /misiones"), false); return 1;
				}))))));
		var xp = literal("xp").then(argument("clave", StringArgumentType.word())
				.suggests((c, b) -> SharedSuggestionProvider.suggest(get(c.getSource().getServer()).missions.keySet(), b))
				.then(argument("puntos", IntegerArgumentType.integer(1, 100000)).executes(c -> {
					CommandSourceStack source = c.getSource(); ModMissions store = get(source.getServer()); String key = StringArgumentType.getString(c, "clave");
					Mission old = store.missions.get(key); if (old == null) { source.sendFailure(Component.literal("Ese encargo no existe.")); return 0; }
					// Records are immutable, so the mission is replaced with a copy carrying the
					// new points. Progress and claim flags are keyed by the key alone, so they
					// carry over, and players who already claimed are not paid again.
					int points = IntegerArgumentType.getInteger(c, "puntos"); store.missions.put(key, new Mission(old.kind, old.target, old.count, old.title, points)); store.setDirty();
					source.sendSuccess(() -> Component.literal("Recompensa de " + key + ": " + points + " puntos de XP. No se vuelven a pagar recompensas ya cobradas."), false);
					return 1;
				})));
		// Creation and reward changes need permission level 2.
		event.getDispatcher().register(literal("npcplus").requires(s -> s.hasPermission(2))
				.then(literal("misiones").then(create).then(xp)));
	}
}
