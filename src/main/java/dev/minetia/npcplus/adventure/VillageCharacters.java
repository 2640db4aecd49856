/*
 * Places four scripted characters, built as custom NPC entities, in up to two inhabited vanilla
 * villages found near players, and turns clicks on them into branching dialogs with small fetch
 * quests. On every fifth server tick, a scan checks one chunk per player and records a village's
 * chunk and bounds as world variables for group 0, then group 1. Every twentieth tick, each
 * character whose group is recorded gets one spawn attempt near a player, and a successful spawn
 * is saved as an actor record. Quest progress is kept in per-player flags keyed by the actor name.
 * Interaction and damage events recognise the characters through a persistent-data marker.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.story.FriendshipReactions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import noppes.npcs.CustomEntities;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCGolem;
import noppes.npcs.entity.EntityNPCInterface;

@EventBusSubscriber(modid = "npcplus")
public final class VillageCharacters {
    /**
     * Key in the entity's persistent data that holds the character id; person() reads it and
     * spawn() writes it.
     */
    private static final String MARK = "npcplus_village_character";

    /**
     * village is the group index, 0 or 1. A null request means the character offers no quest, and
     * then amount, reward, count and xp are unused.
     */
    private record Person(String id, String name, String title, String skin, int village,
                          Item request, int amount, Item reward, int count, int xp) {}

    /**
     * Two characters per village group. The list order sets the order of spawn attempts and of
     * lines in the status command.
     */
    private static final List<Person> PEOPLE = List.of(
            new Person("lia", "L\u00eda", "La herbolaria",
                    "humanfemale/townsmanstephanie.png", 0, Items.POPPY, 6, Items.BREAD, 3, 20),
            new Person("bastian", "Basti\u00e1n", "Guardi\u00e1n de descanso",
                    "golem/irongolem.png", 0, null, 0, null, 0, 0),
            new Person("bruno", "Bruno", "El cartero",
                    "humanmale/mailmansteve.png", 1, Items.PAPER, 8, Items.COMPASS, 1, 35),
            new Person("ines", "In\u00e9s", "Guardia del camino",
                    "humanfemale/bodyguardstephanie.png", 1, null, 0, null, 0, 0));

    /**
     * Reads the campaign state from the server's saved data on every call, so no copy is cached in
     * this class.
     */
    private static CampaignState state(MinecraftServer s) {
        return CampaignSavedData.get(s).state();
    }

    /**
     * Marked entities resolve through the stored id. An entity with no marker has an empty id that
     * matches no character, so the method returns null. The one exception is a client-side NPC
     * with no marker, which is matched by display name and title instead.
     */
    private static Person person(Entity e) {
        String id = e.getPersistentData().getString(MARK);
        if (e.level().isClientSide && e instanceof EntityNPCInterface n && id.isEmpty()) {
            return PEOPLE.stream().filter(p -> p.name.equals(n.display.getName()) && p.title.equals(n.display.getTitle()))
                    .findFirst().orElse(null);
        }
        return PEOPLE.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * One key serves as the actor record name, the prefix of per-player quest flags and the prefix
     * of the spawn attempt counter.
     */
    private static String actor(Person p) { return "village_character_" + p.id; }

    /**
     * Checks only the golem type, display name and title, not the marker, so any golem NPC
     * carrying Bastián's name and title matches.
     */
    public static boolean restingGolem(Entity e) {
        return e instanceof EntityNPCGolem n && n.display.getName().equals("Basti\u00e1n")
                && n.display.getTitle().equals("Guardi\u00e1n de descanso");
    }

    private static String village(int group) { return "village_story_" + group; }

    /**
     * Rebuilds the village box from the stored world variables and fixes its vertical range at -64
     * to 320.
     */
    private static BoundingBox bounds(CampaignState st, int group) {
        String k = village(group);
        return new BoundingBox((int) st.worldVariable(k + "_minx"), -64, (int) st.worldVariable(k + "_minz"),
                (int) st.worldVariable(k + "_maxx"), 320, (int) st.worldVariable(k + "_maxz"));
    }

    /**
     * Works only for players in the overworld, and each call checks at most one chunk.
     */
    private static void inspect(MinecraftServer s, ServerPlayer player) {
        ServerLevel l = s.overworld();
        if (player.level() != l) return;
        CampaignState st = state(s);
        // Walks a 17x17 chunk grid around the player, one chunk per call.
        int step = (int) ((s.getTickCount() / 5L) % 289L);
        int dx = step % 17 - 8;
        int dz = step / 17 - 8;
        ChunkPos cp = player.chunkPosition();
        // getChunkNow returns null for chunks that are not loaded, so the scan never forces chunk
        // loading.
        LevelChunk chunk = l.getChunkSource().getChunkNow(cp.x + dx, cp.z + dz);
        if (chunk == null) return;
        Registry<Structure> registry = l.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (var entry : chunk.getAllStarts().entrySet()) {
            ResourceLocation id = registry.getKey(entry.getKey());
            StructureStart start = entry.getValue();
            // Keeps only valid structure starts whose registry id is in the minecraft namespace
            // and begins with "village_".
            if (id == null || !id.getNamespace().equals("minecraft") || !id.getPath().startsWith("village_")
                    || !start.isValid()) continue;
            BoundingBox bb = start.getBoundingBox();
            // A village counts as inhabited only if at least one Villager stands within 16 blocks
            // of its box horizontally, over the full build height.
            if (l.getEntitiesOfClass(net.minecraft.world.entity.npc.Villager.class,
                    new AABB(bb.minX() - 16, -64, bb.minZ() - 16, bb.maxX() + 17, 320, bb.maxZ() + 17)).isEmpty()) continue;
            // A village already recorded under either group is matched by its start chunk and
            // skipped, so one village is never stored twice.
            boolean known = false;
            for (int i = 0; i < 2; i++) {
                if (st.worldFlag(village(i) + "_found") && st.worldVariable(village(i) + "_cx") == start.getChunkPos().x
                        && st.worldVariable(village(i) + "_cz") == start.getChunkPos().z) known = true;
            }
            if (known) continue;
            // Fills the first unfound group and returns, so one call records at most one village,
            // and group 0 is always filled before group 1.
            for (int group = 0; group < 2; group++) {
                if (st.worldFlag(village(group) + "_found")) continue;
                String k = village(group);
                st.worldVariable(k + "_cx", start.getChunkPos().x);
                st.worldVariable(k + "_cz", start.getChunkPos().z);
                st.worldVariable(k + "_minx", bb.minX());
                st.worldVariable(k + "_maxx", bb.maxX());
                st.worldVariable(k + "_minz", bb.minZ());
                st.worldVariable(k + "_maxz", bb.maxZ());
                st.worldFlag(k + "_found", true);
                return;
            }
        }
    }

    /**
     * Does nothing if the character already has an actor record or its village has not been
     * recorded yet.
     */
    private static void spawn(MinecraftServer s, Person person) {
        CampaignState st = state(s);
        if (st.actor(actor(person)) != null || !st.worldFlag(village(person.village) + "_found")) return;
        ServerLevel l = s.overworld();
        BoundingBox bb = bounds(st, person.village);
        BlockPos center = bb.getCenter();
        // Requires some overworld player within 160 blocks horizontally of the village centre.
        if (s.getPlayerList().getPlayers().stream().noneMatch(p ->
                p.level() == l && Math.hypot(p.getX() - center.getX(), p.getZ() - center.getZ()) < 160)) return;
        // Each attempt picks a different spot, derived from the world seed and the attempt counter.
        String k = actor(person) + "_attempt";
        // The counter goes up before any placement check, so a rejected spot is never retried.
        // Cursor 0 gives the seed XOR the id hash, and cursor 1 also XORs in 341873128712.
        int cursor = (int) st.worldVariable(k);
        st.worldVariable(k, cursor + 1);
        Random random = new Random(l.getSeed() ^ person.id.hashCode() ^ (cursor * 341873128712L));
        // max(1, span) keeps the bound of nextInt positive even for a zero-width box.
        int x = bb.minX() + random.nextInt(Math.max(1, bb.getXSpan()));
        int z = bb.minZ() + random.nextInt(Math.max(1, bb.getZSpan()));
        // The shift turns a block coordinate into a chunk coordinate (x = -1 gives chunk -1), and
        // a spot in an unloaded chunk is skipped instead of loaded.
        if (!l.hasChunk(x >> 4, z >> 4)) return;
        // Takes the first position above the highest motion-blocking block, leaves excluded.
        int y = l.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos pos = new BlockPos(x, y, z);
        // The spot must see the sky, and the block below must hold no fluid, have a sturdy top
        // face and not be leaves.
        if (!l.canSeeSky(pos) || !l.getFluidState(pos.below()).isEmpty() ||
                !l.getBlockState(pos.below()).isFaceSturdy(l, pos.below(), Direction.UP) ||
                l.getBlockState(pos.below()).is(BlockTags.LEAVES)) return;
        // Also requires a Villager within 40 blocks of the spot itself.
        if (l.getEntitiesOfClass(net.minecraft.world.entity.npc.Villager.class, new AABB(pos).inflate(40)).isEmpty()) return;
        // A space slightly wider than one block and three blocks tall must be free of collisions,
        // with no other NPC within four blocks of it.
        AABB box = new AABB(x - 0.1, y, z - 0.1, x + 1.1, y + 3, z + 1.1);
        if (!l.noCollision(box) || !l.getEntitiesOfClass(EntityNPCInterface.class, box.inflate(4)).isEmpty()) return;
        // Bastián alone uses the golem entity type, the type restingGolem() checks for.
        EntityNPCInterface n = (EntityNPCInterface) (person.id.equals("bastian")
                ? CustomEntities.entityNPCGolem : CustomEntities.entityCustomNpc).create(l);
        if (n == null) return;
        n.display.setName(person.name);
        n.display.setTitle(person.title);
        // Skin type 0 together with a fixed texture path under the customnpcs skin folder. A
        // custom NPC also has its model data cleared.
        n.display.skinType = 0;
        n.display.setSkinTexture("customnpcs:textures/entity/" + person.skin);
        if (n instanceof EntityCustomNpc custom) custom.modelData.clearEntity();
        n.setPos(x + 0.5, y, z + 0.5);
        n.setYRot(random.nextInt(360));
        n.ais.setStartPos(pos);
        n.ais.setMovingType(0);
        n.ais.setReturnsHome(true);
        n.ais.setRetaliateType(3);
        n.ais.setAnimation(person.id.equals("bastian") ? 1 : 0);
        // With no AI, invulnerability and persistence, the character stays in place and is not
        // despawned.
        n.setNoAi(true);
        n.setInvulnerable(true);
        n.setPersistenceRequired();
        n.setImmuneToFire(true);
        n.dialogs.clear();
        // Without this marker, person() would not recognise the entity on the server, and the
        // interaction and damage handlers would ignore it.
        n.getPersistentData().putString(MARK, person.id);
        // The actor is recorded only if the world accepts the entity. Otherwise the next call
        // makes a fresh attempt.
        if (l.addFreshEntity(n)) {
            st.actor(actor(person), new CampaignState.Actor(n.getUUID(), l.dimension().location().toString(),
                    n.getX(), n.getY(), n.getZ(), false));
        }
    }

    /**
     * Runs only on ticks divisible by 5 while the campaign is enabled. Because groups fill in
     * order, a found group 1 means both are found, and scanning stops. Spawning runs on multiples
     * of 20, which are also multiples of 5.
     */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        MinecraftServer s = e.getServer();
        if (s.getTickCount() % 5 != 0 || !state(s).enabled()) return;
        if (!state(s).worldFlag(village(1) + "_found")) {
            for (ServerPlayer p : s.getPlayerList().getPlayers()) inspect(s, p);
        }
        if (s.getTickCount() % 20 == 0) for (Person person : PEOPLE) spawn(s, person);
    }

    /**
     * Any id not listed, which in the list means bastian, gets Bastián's text.
     */
    private static String introduction(Person person) {
        return switch (person.id) {
            case "lia" -> "Soy L\u00eda. Aqu\u00ed cultivamos lo que podemos y compartimos lo que sobra. Mi abuela dec\u00eda que el Hechicero Oscuro comenz\u00f3 salvando gente: \u00e9sa es la parte que los cuentos suelen saltarse.\n\nCuando perdi\u00f3 a los suyos, dej\u00f3 de aceptar que otras personas decidieran correr riesgos. Cuidar y encerrar pueden parecerse mucho, si dejas de escuchar.";
            case "bruno" -> "Bruno, cartero. Las cartas tardan, los rumores vuelan y a m\u00ed nadie me paga por las alas. Una carta antigua habla de un hechicero que quiso reunir seis poderes para que nadie volviera a morir.\n\nLa \u00faltima l\u00ednea dice: \u00abPrometi\u00f3 protegernos del mundo. Despu\u00e9s quiso protegernos de nosotros mismos\u00bb. No s\u00e9 qui\u00e9n la escribi\u00f3. La guardo para no olvidar la diferencia.";
            case "ines" -> "Soy In\u00e9s. Vigilo el camino, no a quienes lo recorren. Los ogros toman viajeros como rehenes; si buscas a los amigos de Moro, prep\u00e1rate y vuelve acompa\u00f1ado.\n\nSobre el Hechicero Oscuro s\u00f3lo conozco una advertencia: no confundas una intenci\u00f3n bondadosa con permiso para decidir por todos. Si alguien insiste en que s\u00f3lo \u00e9l puede salvarte, preg\u00fantale qu\u00e9 ocurrir\u00e1 si dices que no.";
            default -> "Me llamo Basti\u00e1n. He protegido esta aldea durante tantos a\u00f1os que mis rodillas hacen m\u00e1s ruido que la campana. Hoy estoy de descanso. Ma\u00f1ana... probablemente tambi\u00e9n.\n\nNo estoy averiado: estoy sentado. Es un concepto nuevo y pienso estudiarlo a fondo. No me hagas levantarme para demostrarlo.";
        };
    }

    /**
     * Uses the same fallback as introduction(): bastian comes through the default branch.
     */
    private static String memory(Person person) {
        return switch (person.id) {
            case "lia" -> "Moro pas\u00f3 por aqu\u00ed con medicinas antes del invierno. Record\u00f3 el nombre de cada enfermo. Cuesta imaginar que alguien tan atento pueda equivocarse al proteger a los dem\u00e1s.\n\nPero la abuela tambi\u00e9n dec\u00eda: un buen amigo te ayuda a levantarte; no te obliga a vivir de rodillas.";
            case "bruno" -> "Tobaldo pidi\u00f3 que, si alguna vez desaparec\u00eda, envi\u00e1ramos ayuda. A\u00f1adi\u00f3: \u00abY que traigan vendas\u00bb. Quirino respondi\u00f3 que prefer\u00eda una llave.\n\nGuarda tiempo para esas tonter\u00edas. Si s\u00f3lo recuerdas las batallas, alguien se habr\u00e1 perdido la mitad de tu aventura.";
            case "ines" -> "No todas las historias necesitan otro combate. Compartir comida, reparar un cierre o acompa\u00f1ar a alguien de vuelta tambi\u00e9n cambia el mundo.\n\nCuando regreses de tus viajes, vuelve a hablar con tus amigos. Los trofeos cuentan lo que venciste; ellos recuerdan por qu\u00e9 lo hiciste.";
            default -> "Recuerdo una sombra sobre los tejados, hace muchos inviernos. Sus ojos parec\u00edan brasas. No recuerdo su rostro.\n\nDespu\u00e9s hubo silencio, y alguien me puso una amapola entre los dedos. Salvamos la aldea. Nunca supe si hab\u00edamos ganado la batalla. As\u00ed que sigo aqu\u00ed, por si hace falta... despu\u00e9s de descansar.";
        };
    }

    /**
     * The first reply opens the memory text, whose "Volver" reply reopens this dialog. The quest
     * reply appears only while the quest is unfinished, and its label shows whether the quest has
     * already been accepted.
     */
    private static void talk(ServerPlayer p, EntityNPCInterface n, Person person) {
        CampaignState.PlayerProgress progress = state(p.getServer()).player(p.getUUID());
        List<CompanionDialogs.Reply> answers = new ArrayList<>();
        answers.add(CompanionDialogs.answer(person.id.equals("bastian") ? "\u00bfQu\u00e9 recuerdas del hechicero?" : "Cu\u00e9ntame algo m\u00e1s",
                () -> CompanionDialogs.show(p, n, person.title, memory(person),
                        List.of(CompanionDialogs.answer("Volver", () -> talk(p, n, person))))));
        if (person.request != null && !progress.flag(actor(person) + "_done")) {
            answers.add(CompanionDialogs.answer(progress.flag(actor(person) + "_accepted") ? "Entregar el encargo" : "\u00bfNecesitas ayuda?", () -> quest(p, n, person)));
        }
        // The introduction is followed by a friendship reaction for this character id.
        CompanionDialogs.show(p, n, person.title, introduction(person) + "\n\n" + FriendshipReactions.village(p, person.id), answers);
    }

    /**
     * Reached only for characters that have a request. A finished quest goes back to talk().
     */
    private static void quest(ServerPlayer p, EntityNPCInterface n, Person person) {
        CampaignState.PlayerProgress progress = state(p.getServer()).player(p.getUUID());
        String key = actor(person);
        if (progress.flag(key + "_done")) {
            talk(p, n, person);
            return;
        }
        // Any character other than lia reaching here is bruno, the only other character with a
        // request.
        String text = person.id.equals("lia")
                ? "Necesito 6 amapolas para preparar tintura y devolverle color al botiqu\u00edn. Tobaldo asegura que una venda limpia cura mejor si adem\u00e1s no parece un trapo triste.\n\nTe dar\u00e9 3 panes y 20 puntos de experiencia. Puedes traerlas cuando quieras."
                : "Se me acab\u00f3 el papel despu\u00e9s de copiar la misma carta cinco veces. No preguntes por el viento: seguimos sin hablarnos.\n\nSi traes 8 hojas de papel, te dar\u00e9 una br\u00fajula y 35 puntos de experiencia. Se\u00f1ala el spawn del mundo, no la casa de Moro ni un boss.";
        List<CompanionDialogs.Reply> answers = new ArrayList<>();
        if (!progress.flag(key + "_accepted")) {
            // Accepting sets the flag and reopens this dialog, which now offers delivery instead.
            answers.add(CompanionDialogs.answer("Aceptar el encargo", () -> { progress.flag(key + "_accepted", true); quest(p, n, person); }));
        } else {
            answers.add(CompanionDialogs.answer("Entregar los materiales", () -> {
                // The callback checks the done flag again, so a delivery from a stale dialog
                // cannot pay the reward twice.
                if (progress.flag(key + "_done")) { talk(p, n, person); return; }
                // Counts the requested item across every slot of the inventory container.
                int found = 0;
                for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                    ItemStack stack = p.getInventory().getItem(i);
                    if (stack.is(person.request)) found += stack.getCount();
                }
                // Example: holding 4 poppies for Lía shows "4 / 6" and takes nothing from the
                // inventory.
                if (found < person.amount) {
                    CompanionDialogs.show(p, n, person.title, "A\u00fan faltan materiales: " + found + " / " + person.amount + ". No hay prisa; vuelve cuando los tengas.",
                            List.of(CompanionDialogs.answer("Volver", () -> quest(p, n, person))));
                    return;
                }
                // Removes items across stacks in slot order. For 8 paper held as stacks of 4 and
                // 5, it takes 4 and then 4, which leaves 1.
                int left = person.amount;
                for (int i = 0; i < p.getInventory().getContainerSize() && left > 0; i++) {
                    ItemStack stack = p.getInventory().getItem(i);
                    if (!stack.is(person.request)) continue;
                    int take = Math.min(left, stack.getCount());
                    stack.shrink(take);
                    left -= take;
                }
                // The done flag is set before the reward is handed out.
                progress.flag(key + "_done", true);
                ItemStack reward = new ItemStack(person.reward, person.count);
                // Whatever add could not fit stays in the stack and is dropped at the player.
                p.getInventory().add(reward);
                if (!reward.isEmpty()) p.drop(reward, false);
                p.giveExperiencePoints(person.xp);
                // Sends the changed inventory contents to the client.
                p.containerMenu.broadcastChanges();
                CompanionDialogs.show(p, n, person.title,
                        person.id.equals("lia") ? "\u00a1Gracias! La aldea necesita h\u00e9roes, s\u00ed, pero tambi\u00e9n a alguien que se acuerde de traer el pan. Si ves a Tobaldo, dile que el botiqu\u00edn vuelve a tener color."
                                : "Trato hecho. Te llevas la br\u00fajula; yo, ocho oportunidades de que el viento no se r\u00eda de m\u00ed. Buen camino.",
                        List.of(CompanionDialogs.answer("Seguir conversando", () -> talk(p, n, person))));
            }));
        }
        answers.add(CompanionDialogs.answer("Volver", () -> talk(p, n, person)));
        CompanionDialogs.show(p, n, person.title, text, answers);
    }

    /**
     * Highest priority lets this run before other handlers. The event is cancelled on both sides
     * and for both hands, so the NPC's own interaction never runs. The dialog opens only for a
     * server player's main hand, which avoids a second copy. Players in CompanionDialogs editing
     * mode are left alone.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent.EntityInteract e) {
        Person person = person(e.getTarget());
        if (person == null || CompanionDialogs.editing(e.getEntity())) return;
        e.setCanceled(true); e.setCancellationResult(InteractionResult.SUCCESS);
        if (e.getEntity() instanceof ServerPlayer p && e.getHand() == InteractionHand.MAIN_HAND && e.getTarget() instanceof EntityNPCInterface n) {
            talk(p, n, person);
        }
    }

    /**
     * Applies the same rule to the position-specific interaction event, so neither interaction
     * path reaches the entity.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void specific(PlayerInteractEvent.EntityInteractSpecific e) {
        Person person = person(e.getTarget());
        if (person == null || CompanionDialogs.editing(e.getEntity())) return;
        e.setCanceled(true); e.setCancellationResult(InteractionResult.SUCCESS);
        if (e.getEntity() instanceof ServerPlayer p && e.getHand() == InteractionHand.MAIN_HAND && e.getTarget() instanceof EntityNPCInterface n) {
            talk(p, n, person);
        }
    }

    /**
     * Cancels any incoming damage to an entity recognised as a character, on top of its
     * invulnerability.
     */
    @SubscribeEvent
    public static void damage(LivingIncomingDamageEvent e) {
        if (person(e.getEntity()) != null) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        // Needs permission level 2 to run.
        e.getDispatcher().register(Commands.literal("cnpcplus").then(Commands.literal("personajes").requires(s -> s.hasPermission(2))
                .then(Commands.literal("estado").executes(c -> {
                    // Throws for sources that are not players, so the command fails when run from
                    // the console.
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    CampaignState st = state(p.getServer());
                    for (Person person : PEOPLE) {
                        CampaignState.Actor saved = st.actor(actor(person));
                        // A character with no actor record is shown as pending for village
                        // group+1. Otherwise the saved position is shown, cut to whole numbers.
                        p.sendSystemMessage(Component.literal(person.name + ": " + (saved == null
                                ? "pendiente de visitar una aldea habitada " + (person.village + 1)
                                : "X " + (int) saved.x() + " Y " + (int) saved.y() + " Z " + (int) saved.z() + " \u00b7 superficie")));
                    }
                    return 1;
                }))));
    }
}
