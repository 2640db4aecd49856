/*
 * Runs a per-player, six-page dinner conversation with ManuJake, Moro and Etapalotl at the
 * settlement, and grants a one-time keepsake reward. menu builds the friendship dialog and offers
 * the dinner only once campaign progress unlocks it. dinner resumes at the saved page, page shows
 * one line and advances the saved page, and finish pays the reward after the last page. Progress
 * is kept in CampaignState player flags and a page variable, with matching world flags, so it
 * persists between dialogs. Every step re-checks through waiting that the cast is present, because
 * each step runs later from a dialog callback.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.npc.ManuJakeData;
import dev.minetia.npcplus.npc.ManuJakeManager;
import dev.minetia.npcplus.npc.MoroGestures;
import dev.minetia.npcplus.npc.UniqueNpcManager;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;
import dev.minetia.npcplus.story.FriendshipReactions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WrittenBookContent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import noppes.npcs.entity.EntityCustomNpc;

/** Momentos de amistad en el refugio: la primera cena tras la corona y su recuerdo guardable. */
@EventBusSubscriber(modid = "npcplus")
public final class RefugeMoments {
    /**
     * Player flag set when a non-replay run begins. It is also set as a world flag of the same
     * name.
     */
    private static final String STARTED = "friendship_dinner_started";
    /**
     * Player flag that marks the reward as paid. Once set, every later run is a replay and finish
     * refuses to pay again.
     */
    private static final String DONE = "friendship_dinner_done";
    /**
     * Player variable holding the index, from 0 to 5, of the page this player is allowed to see
     * next.
     */
    private static final String PAGE = "friendship_dinner_page";
    /**
     * speaker is "manu", "etap" or "moro". In page, "moro" and "etap" resolve to those loaded
     * NPCs, and any other value resolves to the host.
     */
    private record Line(String speaker, String text) {}
    /**
     * Page index 2 also emits smoke, and the last index (5) offers the reward button instead of
     * "Continuar".
     */
    private static final List<Line> DINNER = List.of(
            new Line("manu", "¡La primera corona merece una cena! Por una vez, nadie tendrá que abrir una celda para sentarse con nosotros.\n\nHe preparado sopa. Moro me pidió que siguiera su receta. La seguí hasta la parte que me pareció demasiado sencilla. Después improvisé.\n\nEtapalotl está mirando la olla con la misma expresión que tenía delante de la cerradura."),
            new Line("etap", "Traje pan, algo de comida y una propuesta: que el pan siga siendo reconocible cuando terminemos.\n\nManuJake quiso pagar los ingredientes con el prestigio de conocer a quien consiguió una corona. Le expliqué que el prestigio no se cuece. La discusión iba bien hasta que añadió una piedra a la sopa."),
            new Line("manu", "Era una piedra limpia. Y la receta decía que el caldo tenía que tener cuerpo.\n\nAntes de que preguntes: sí, ya la saqué. Etapalotl ha declarado la olla territorio de riesgo y está vendiendo la idea de cenar pan. Por una vez creo que sus precios son razonables.\n\nNo ha salido como esperaba. Pero hemos conseguido que Moro se ría."),
            new Line("moro", "Esta receta merece una página en el recetario. Voy a llamarla «Lo que no debemos repetir».\n\nLa corona puede esperar unos minutos. No os envié a buscarla para que olvidáramos lo que hace que una casa merezca protección.\n\nLa próxima vez, ManuJake, probaremos primero con ingredientes que no necesiten un pico."),
            new Line("etap", "Queda aprobado: la próxima cena se prepara entre todos y cualquiera tiene derecho a pedir que saquen las piedras. Ni siquiera una corona cambia esa norma.\n\nHe guardado un poco de pan para el próximo viaje. ManuJake ha pedido una segunda oportunidad. Le hemos dado una tercera rebanada. De momento parece satisfecho."),
            new Line("moro", "Durante mucho tiempo preparé comida por costumbre y luego tuve que guardar lo que nadie comía. Esta noche me alegra que la mesa se quede pequeña.\n\nNo necesitáis traer siempre otra reliquia para volver. También podéis regresar porque tenéis hambre, porque os habéis perdido o porque queréis contar una tontería.\n\nSiempre recordaré esta cena. Incluso la sopa."));

    private RefugeMoments() {}

    private static CampaignState state(ServerPlayer p) { return CampaignSavedData.get(p.getServer()).state(); }
    /**
     * Per-player progress, keyed by UUID, inside the shared campaign state.
     */
    private static CampaignState.PlayerProgress progress(ServerPlayer p) { return state(p).player(p.getUUID()); }

    /**
     * True only if a settlement exists, the host is in the overworld on the player's level, and
     * the host's horizontal distance to the settlement centre is at most 72 blocks. Example:
     * x=100, width=20 gives a centre x of 110, so a host at x=170 on the centre z is 60 away and
     * passes.
     */
    public static boolean nearHome(ServerPlayer p, EntityCustomNpc host) {
        CampaignState.Site home = state(p).settlement();
        return home != null && host.level() == p.getServer().overworld()
                && p.level() == host.level() && Math.hypot(host.getX() - home.x() - home.width() / 2.0,
                host.getZ() - home.z() - home.depth() / 2.0) <= 72.0;
    }

    /**
     * The host must be the live, visible ManuJake within 10 blocks (squared distance 100) of the
     * player, with the campaign enabled, companions ready, the server not confined, and the host
     * near home.
     */
    private static boolean hostReady(ServerPlayer p, EntityCustomNpc host) {
        return state(p).enabled() && ManuJakeManager.isManu(host) && host.isAlive()
                && !host.isInvisible() && p.level() == host.level() && p.distanceToSqr(host) <= 100.0
                && AdventureWorld.companionsReady(p.getServer()) && !AdventureWorld.confined(p.getServer())
                && nearHome(p, host);
    }

    /**
     * Unlocked by the relic world flag, by quest 710100 in the player's quest list, or by a
     * finished dinner, so a player who already finished keeps access even without the other two.
     */
    private static boolean unlocked(ServerPlayer p) {
        CampaignState.PlayerProgress pr = progress(p);
        return state(p).worldFlag("moro_relic_710100") || pr.quests().contains(710100)
                || pr.flag(DONE);
    }

    /** Conversación personal con ManuJake. El espantamonstruos forma parte de ella. */
    public static void menu(ServerPlayer p, EntityCustomNpc host) {
        // Without a ready host, only a return to ManuJake's normal job menu is offered.
        if (!hostReady(p, host)) {
            CompanionDialogs.show(p, host, "Un rato entre amigos",
                    "Primero volvamos al refugio. Allí podremos hablar tranquilos y preparar algo "
                            + "juntos. Mis expediciones y mis encargos siguen disponibles como siempre.",
                    List.of(CompanionDialogs.answer("Volver", () -> ManuJakeManager.menu(p))));
            return;
        }
        List<CompanionDialogs.Reply> opts = new ArrayList<>();
        opts.add(CompanionDialogs.answer("El espantamonstruos", () -> ScarecrowQuest.menu(p, host)));
        if (unlocked(p)) {
            // The label is chosen in priority order: finished, then in progress, then another
            // player finished it (world flag), then first time. Every label opens dinner.
            opts.add(CompanionDialogs.answer(progress(p).flag(DONE) ? "Recordar nuestra primera cena"
                    : progress(p).flag(STARTED) ? "Continuar la cena"
                    : state(p).worldFlag("friendship_dinner_complete") ? "Conocer la historia de la primera cena"
                    : "Celebrar la primera reliquia", () -> dinner(p, host)));
        }
        opts.add(CompanionDialogs.answer("¿Cómo ves nuestro próximo viaje?",
                () -> CompanionDialogs.show(p, host, FriendshipReactions.chapter(p),
                        FriendshipReactions.manuGreeting(p),
                        List.of(CompanionDialogs.answer("Volver", () -> menu(p, host))))));
        opts.add(CompanionDialogs.answer("Volver a los encargos y expediciones",
                () -> ManuJakeManager.menu(p)));
        // The closing sentence depends on unlocked, so a locked player is told that delivering the
        // Ogre King's crown leads to the dinner.
        String text = "No todo tiene que ser otra batalla. Podemos hacer algo para que este lugar "
                + "se sienta más nuestro.\n\nEl espantamonstruos es un encargo breve y opcional. "
                + (unlocked(p) ? "También podemos sentarnos a recordar la primera reliquia y la peor "
                        + "sopa de mi carrera."
                        : "Cuando el grupo entregue la corona del Rey Ogro, prepararé una cena para "
                        + "celebrarlo.");
        if (progress(p).flag(DONE)) {
            text += "\n\nTu recuerdo de la cena ya está guardado. Repetir la conversación no vuelve a "
                    + "dar objetos ni experiencia.";
        }
        CompanionDialogs.show(p, host, "Un rato entre amigos", text, opts);
    }

    /**
     * Returns "" when the dinner may go on, otherwise the first blocking reason found. The checks
     * run in order: host readiness, ManuJake idle (no job and phase 0), Moro loaded within 64
     * blocks of the host, then Etapalotl alive, visible and within 32 blocks.
     */
    private static String waiting(ServerPlayer p, EntityCustomNpc host) {
        if (!hostReady(p, host)) {
            return "Esta conversación nos espera junto al refugio de Moro. Vuelve con ManuJake para que "
                    + "podamos hablar tranquilos.";
        }
        ManuJakeData data = ManuJakeData.get(p.getServer());
        if (data.job >= 0 || data.phase != 0) {
            return "Primero debo terminar mi expedición. Tu lugar en la mesa queda guardado; vuelve "
                    + "cuando esté disponible.";
        }
        var moro = UniqueNpcManager.loaded(p.getServer());
        var etap = EtapalotlActors.loaded(p.getServer());
        // 64 * 64 compares against a squared distance, so this is a 64-block radius.
        if (moro == null || moro.level() != host.level() || moro.distanceToSqr(host) > 64 * 64) {
            return "Moro debe estar en el refugio y su zona debe estar cargada para que podamos conversar con él.";
        }
        if (etap == null || !etap.isAlive() || etap.isInvisible() || etap.level() != host.level()
                || etap.distanceToSqr(host) > 32 * 32) {
            return "Esperemos a que Etapalotl esté cerca del refugio. No sería una cena de amigos si lo "
                    + "dejamos fuera.";
        }
        return "";
    }

    /** Diálogos individuales: la cena continúa donde cada jugador la dejó. */
    public static void dinner(ServerPlayer p, EntityCustomNpc host) {
        // Locked players are sent back to the menu, which will not list the dinner.
        if (!unlocked(p)) { menu(p, host); return; }
        // Los jugadores que ya celebraron pueden repetir la historia desde el principio.
        // La recompensa no vuelve a concederse porque finish consulta este mismo flag.
        boolean replay = progress(p).flag(DONE);
        // The stored page is clamped to 0..5, so a stored 9 becomes 5 and -3 becomes 0. A replay
        // ignores it and starts at 0.
        int page = replay ? 0 : (int) Math.max(0L, Math.min(DINNER.size() - 1, progress(p).variable(PAGE)));
        String wait = waiting(p, host);
        if (!wait.isEmpty()) {
            CompanionDialogs.show(p, host, "La mesa puede esperar", wait,
                    List.of(CompanionDialogs.answer("Volver", () -> menu(p, host))));
            return;
        }
        // Replays leave STARTED untouched, since DONE already governs them.
        if (!replay) {
            progress(p).flag(STARTED, true);
            state(p).worldFlag(STARTED, true);
        }
        page(p, host, page, replay);
    }

    /**
     * Re-checks waiting on every page because the cast can wander off between clicks.
     */
    private static void page(ServerPlayer p, EntityCustomNpc host, int page, boolean replay) {
        String wait = waiting(p, host);
        if (!wait.isEmpty()) {
            CompanionDialogs.show(p, host, "La conversación queda guardada", wait,
                    List.of(CompanionDialogs.answer("Volver", () -> menu(p, host))));
            return;
        }
        // Rejects out-of-range pages and, outside replay, any page other than the stored one, or
        // any page once DONE is set. A button from an older dialog therefore falls back to the
        // menu instead of showing a page out of order.
        if (page < 0 || page >= DINNER.size()
                || (!replay && (progress(p).flag(DONE)
                || progress(p).variable(PAGE) != page))) {
            menu(p, host);
            return;
        }
        Line line = DINNER.get(page);
        EntityCustomNpc speaker = switch (line.speaker) {
            case "moro" -> UniqueNpcManager.loaded(p.getServer());
            case "etap" -> EtapalotlActors.loaded(p.getServer());
            default -> host;
        };
        // If Moro or Etapalotl is not loaded for their line, nothing is shown and the stored page
        // stays as it was.
        if (speaker == null) return;
        if (line.speaker.equals("moro")) MoroGestures.talk(speaker);
        // On the third page, four smoke particles rise 1.2 above the host's position and are sent
        // only to this player.
        if (page == 2) {
            p.serverLevel().sendParticles(p, ParticleTypes.SMOKE, false, host.getX(), host.getY() + 1.2,
                    host.getZ(), 4, 0.15, 0.12, 0.15, 0.005);
        }
        List<CompanionDialogs.Reply> opts = new ArrayList<>();
        // Outside replay, the stored page must still equal this page before it advances. Example:
        // PAGE=1, a click sets PAGE=2 and shows page 2. A second click on the stale page-1 dialog
        // finds 2 ≠ 1 and returns to the menu, so no page is skipped.
        if (page + 1 < DINNER.size()) {
            opts.add(CompanionDialogs.answer("Continuar", () -> {
                if (replay) page(p, host, page + 1, true);
                else {
                    if (progress(p).flag(DONE)
                            || progress(p).variable(PAGE) != page) {
                        menu(p, host);
                        return;
                    }
                    progress(p).variable(PAGE, page + 1);
                    page(p, host, page + 1, false);
                }
            }));
        } else opts.add(CompanionDialogs.answer(replay ? "Volver al refugio" : "Guardar este recuerdo",
                () -> finish(p, host, replay)));
        opts.add(CompanionDialogs.answer(replay ? "Dejar de recordar" : "Continuaremos después",
                () -> menu(p, host)));
        // The reward notice appears only on the final page of a first run.
        String text = line.text + (page + 1 == DINNER.size() && !replay
                ? "\n\nAl guardar este recuerdo recibes un pequeño libro de la cena, 3 panes y 30 puntos de XP, una sola vez."
                : "");
        // The title carries a one-based counter, for example "La primera cena · 3/6" on page index
        // 2.
        CompanionDialogs.showAs(p, host, speaker, (replay ? "El recuerdo de la cena"
                : "La primera cena") + " · " + (page + 1) + "/" + DINNER.size(), text, opts);
    }

    /**
     * Checks presence again, then pays only if this is a first run that started and whose stored
     * page is the last one (5). Otherwise it returns to the menu or does nothing.
     */
    private static void finish(ServerPlayer p, EntityCustomNpc host, boolean replay) {
        String wait = waiting(p, host);
        if (!wait.isEmpty()) {
            CompanionDialogs.show(p, host, "La conversación queda guardada", wait,
                    List.of(CompanionDialogs.answer("Volver", () -> menu(p, host))));
            return;
        }
        if (replay || progress(p).flag(DONE)) { menu(p, host); return; }
        // Solo se recompensa si la cena se recorrió hasta la última página.
        if (!progress(p).flag(STARTED) || progress(p).variable(PAGE) != DINNER.size() - 1) return;
        // DONE is set before any item is given, so any later call stops at the check above and the
        // reward cannot be collected twice.
        progress(p).flag(DONE, true);
        state(p).worldFlag("friendship_dinner_complete", true);
        give(p, keepsake(p));
        give(p, new ItemStack(Items.BREAD, 3));
        p.giveExperiencePoints(30);
        // Pushes the changed inventory slots to the client right away.
        p.containerMenu.broadcastChanges();
        p.playNotifySound(SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.7F, 1.0F);
        MoroGestures.received(p);
        CompanionDialogs.show(p, host, "Una página para volver",
                "Ya guardas «Lo que no debemos repetir». Ábrelo como un libro normal para leer el "
                        + "recuerdo de esta cena.\n\nCuando queramos, podremos recordar la cena sin volver a cobrar su recompensa.",
                List.of(CompanionDialogs.answer("Volver al refugio", () -> menu(p, host))));
    }

    /**
     * Builds a written book with title, author, generation 0 and resolved content. Its three pages
     * end with a note addressed to the player's profile name, and a single lore line is added.
     */
    private static ItemStack keepsake(ServerPlayer p) {
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough("Lo que no debemos repetir"), "Moro y ManuJake", 0,
                List.of(Filterable.passThrough(Component.literal("Después de la primera corona, "
                                + "ManuJake quiso preparar sopa.\n\nLa receta decía que debía tener "
                                + "cuerpo. Él añadió una piedra.\n\nPor suerte, Etapalotl trajo pan.")),
                        Filterable.passThrough(Component.literal("Lo que no debemos repetir\n\n"
                                + "No añadir piedras.\nEscuchar antes de mandar.\nCompartir antes de "
                                + "guardar.\n\nNi una corona permite decidir por todos.")),
                        Filterable.passThrough(Component.literal("Para " + p.getGameProfile().getName()
                                + "\n\nVuelve aunque no traigas otra reliquia.\n\nNo olvides llevar "
                                + "comida. Ser valiente con hambre es una tontería.\n\n— Moro"))), true));
        book.set(DataComponents.LORE, new ItemLore(List.of(Component.literal(
                "Un recuerdo de la primera cena en el refugio."))));
        return book;
    }

    /**
     * Inventory.add shrinks the stack by the amount that fits, so whatever is left over is dropped
     * at the player instead of being lost.
     */
    public static void give(ServerPlayer p, ItemStack stack) {
        p.getInventory().add(stack);
        if (!stack.isEmpty()) p.drop(stack, false);
    }

    /** Invita al jugador a la cena una sola vez. */
    public static void crownDelivered(ServerPlayer p) {
        if (!progress(p).flag("friendship_dinner_invited")) {
            progress(p).flag("friendship_dinner_invited", true);
            p.sendSystemMessage(Component.literal("ManuJake quiere celebrar la primera reliquia. "
                    + "Habla con él en el refugio y elige «Un rato entre amigos»."));
        }
    }

    /**
     * Registers /cnpcplus amistad estado, which needs permission level 2, and /cnpcplus amistad
     * cena, which has no permission check.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        var cmd = Commands.literal("cnpcplus").then(Commands.literal("amistad")
                .then(Commands.literal("estado").requires(s -> s.hasPermission(2)).executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    CampaignState.PlayerProgress pr = progress(p);
                    p.sendSystemMessage(Component.literal("Tu etapa: "
                            + FriendshipReactions.chapter(p) + ". Cena: "
                            + (pr.flag(DONE) ? "recuerdo guardado"
                            : pr.flag(STARTED) ? "página " + (pr.variable(PAGE) + 1) + "/" + DINNER.size()
                            : unlocked(p) ? "disponible" : "espera a la corona")
                            + ". " + ScarecrowQuest.status(p)));
                    return 1;
                }))
                .then(Commands.literal("cena").executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    // Only a loaded ManuJake within 10 blocks on the same level is accepted.
                    // dinner then applies its own unlock and presence checks.
                    var h = ManuJakeManager.loaded(p.getServer());
                    if (h == null || h.level() != p.level() || p.distanceToSqr(h) > 100) {
                        p.sendSystemMessage(Component.literal("Acércate a ManuJake en el refugio para conversar."));
                        // Returning 0 reports the command as having done nothing.
                        return 0;
                    }
                    dinner(p, h);
                    return 1;
                })));
        e.getDispatcher().register(cmd);
    }
}
