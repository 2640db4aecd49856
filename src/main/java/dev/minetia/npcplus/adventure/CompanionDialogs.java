/*
 * Runs server-side reply menus for companion NPCs. showAs sends the client only the speaker, the
 * text and the reply titles, and keeps the matching actions in a per-player Session under a fresh
 * random token. choose later checks the client's answer against that session and runs the picked
 * action. Each player holds at most one session, so opening a dialog replaces any pending one.
 * prisoner and merchant build Spanish dialog trees whose replies reopen dialogs, and sessions are
 * dropped on logout and on server stop.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.network.CompanionChoicePayload;
import dev.minetia.npcplus.network.CompanionDialogPayload;
import dev.minetia.npcplus.npc.ManuJakeManager;
import dev.minetia.npcplus.story.FriendshipReactions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.items.ItemNpcCloner;
import noppes.npcs.items.ItemNpcScripter;
import noppes.npcs.items.ItemNpcWand;

/** Tracks which server-side reply callback belongs to each client dialog. */
@EventBusSubscriber(modid = "npcplus")
public final class CompanionDialogs {
    /**
     * Only the title crosses the network; the action stays on the server and is found again by the
     * reply's list index.
     */
    public record Reply(String title, Runnable action) {}

    /**
     * The NPC's UUID and its entity id are both kept so that choose finds the entity by id and
     * then confirms it is still the same NPC.
     */
    private record Session(UUID token, UUID npc, int entity,
                           long expires, List<Reply> replies) {}

    /**
     * Keyed by player UUID, so a newer dialog overwrites the older session and the older token
     * stops being accepted.
     */
    private static final Map<UUID, Session> sessions = new HashMap<>();

    /**
     * @return true when the player is holding a CNPC+ wand, cloner or scripter
     */
    public static boolean editing(Player player) {
        // Only the main hand is checked, so an editing tool held in the offhand does not count.
        Item item = player.getMainHandItem().getItem();
        return item instanceof ItemNpcWand
                || item instanceof ItemNpcCloner
                || item instanceof ItemNpcScripter;
    }

    public static Reply answer(String title, Runnable action) {
        return new Reply(title, action);
    }

    /** @return true when the player's client has the companion dialog channel */
    public static boolean canOpen(ServerPlayer player) {
        // True only when the client registered the dialog payload id, which in practice means it
        // runs the same mod.
        return NetworkRegistry.hasChannel(player.connection,
                CompanionDialogPayload.TYPE.id());
    }

    public static void show(ServerPlayer player, EntityNPCInterface npc,
            String subtitle, String text, List<Reply> replies) {
        showAs(player, npc, npc, subtitle, text, replies);
    }

    public static void atPrison(ServerPlayer player) {
        // Looks for rescue NPCs in the player's bounding box grown by 10 blocks on every side and
        // keeps the one with the smallest squared distance; null means none are near.
        EntityCustomNpc npc = player.serverLevel()
                .getEntitiesOfClass(EntityCustomNpc.class,
                        player.getBoundingBox().inflate(10D),
                        entity -> EtapalotlActors.isEtap(entity)
                                || ManuJakeManager.isManu(entity))
                .stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
        if (npc != null) prisoner(player, npc);
        else player.sendSystemMessage(Component.literal(
                "Habla con uno de los prisioneros antes de reparar el mecanismo."));
    }

    public static void prisoner(ServerPlayer player, EntityCustomNpc npc) {
        RescueStory.met(player);
        boolean manu = ManuJakeManager.isManu(npc);
        boolean released = AdventureWorld.released(player.getServer());
        boolean manual = AdventureWorld.manual(player.getServer());
        // Released state wins first, then ManuJake's lines, and otherwise Etapalotl's default
        // text.
        String text = released
                ? "Gracias por abrirnos el camino. Nuestro próximo refugio está junto a Moro. Allí podremos empezar de nuevo."
                : manu
                ? "¡Eh, " + player.getGameProfile().getName() + "! Soy ManuJake. Salí a buscar a Etapalotl y acabé estrenando la celda de al lado. No era la parte brillante de mi plan.\n\nLos guardias se llevaron la caravana y rompieron el cierre exterior. Etapalotl sabe arreglarlo, si consigues las piezas."
                : "Soy Etapalotl, el Mercante. Me emboscaron cuando llevaba provisiones a Moro. ManuJake vino a ayudarme; se negó a marcharse sin mí.\n\nNuestros captores vigilan los patios y los caminos del asentamiento. Necesitamos que despejéis las celdas para poder reparar el cierre. El mecanismo necesita 2 lingotes de hierro para la pieza rota y 1 palanca para el mando. Nada de llaves mágicas: sólo un poco de ingenio.";
        // The world flag swaps only Etapalotl's text, and only before the release.
        if (!manu && !released && AdventureWorld.state(player.getServer())
                .worldFlag("manu_legacy_exempt")) {
            text = "Soy Etapalotl. ManuJake consiguió salir antes; me alegra saber que está a salvo. Yo seguí aquí, esperando que alguien volviera.\n\nEl cierre está roto: 2 lingotes de hierro para la pieza y 1 palanca para el mando bastarán para abrirlo.";
        }
        // Appended after any swap, so the manual-camp note shows for either speaker.
        if (manual && !released) text += "\n\nEn este campamento colocado a mano, abre tú los barrotes o la puerta. La respuesta de abajo registra el rescate sin modificar la construcción.";
        List<Reply> replies = new ArrayList<>();
        // The release reply exists only before release; its action calls prisoner again, so the
        // menu reopens with the released text. Indexes shift: before release it is 0 and the
        // question is 1, after release the question is 0.
        if (!released) replies.add(answer(manual
                ? "La salida está abierta. Vámonos"
                : "Reparar y abrir (2 hierro + 1 palanca)",
                () -> { AdventureWorld.release(player); prisoner(player, npc); }));
        // The nested "Volver" reply calls prisoner again, so the release state is read afresh each
        // time.
        replies.add(answer("¿Qué haréis al salir?", () -> show(player, npc,
                "Los que no volvieron",
                "ManuJake: Quiero un botiquín, un techo y una puerta que se abra por dentro. En ese orden.\n\nEtapalotl: Yo empezaré de nuevo con comida, herramientas sencillas y cantimploras. Los amigos merecen buenos precios; los buenos precios aún requieren materiales.",
                List.of(answer("Volver", () -> prisoner(player, npc))))));
        show(player, npc, "Los que no volvieron · " + (released ? "El regreso" : "Las celdas"), text, replies);
    }

    public static void showAs(ServerPlayer player, EntityNPCInterface host,
            EntityNPCInterface speaker, String subtitle, String text,
            List<Reply> replies) {
        // Clients without the channel get the text as one chat line, and no session is stored, so
        // nothing can be answered.
        if (!canOpen(player)) {
            player.sendSystemMessage(Component.literal(speaker.display.getName()
                    + ": " + text + " (Instala la misma versión de Plus en el cliente para ver las respuestas.)"));
            return;
        }
        // A new token on every show makes any answer to an earlier dialog fail the token check in
        // choose.
        UUID token = UUID.randomUUID();
        // Expiry is 2400 game ticks ahead, two minutes at 20 ticks per second. The session stores
        // the host rather than the speaker, so choose checks distance to the host.
        sessions.put(player.getUUID(), new Session(token, host.getUUID(),
                host.getId(), player.serverLevel().getGameTime() + 2400L,
                List.copyOf(replies)));
        PacketDistributor.sendToPlayer(player, new CompanionDialogPayload(token,
                speaker.getId(), speaker.display.getName(), subtitle, text,
                replies.stream().map(Reply::title).toList()));
    }

    public static void choose(ServerPlayer player,
            CompanionChoicePayload answer) {
        Session session = sessions.get(player.getUUID());
        // A missing session or a token mismatch returns early and leaves the current session in
        // place.
        if (session == null || !session.token.equals(answer.token())) return;
        // Removed before the remaining checks, so a failed check discards the session and a
        // repeated answer is ignored.
        sessions.remove(player.getUUID());
        Entity target = player.serverLevel().getEntity(session.entity);
        // 100 is the squared distance, a 10-block radius. The choice index is bounded by the
        // stored reply count, so an out-of-range client value is rejected.
        if (!(target instanceof EntityNPCInterface npc)
                || !npc.getUUID().equals(session.npc) || !npc.isAlive()
                || npc.isInvisible()
                || player.distanceToSqr(npc) > 100D
                || player.serverLevel().getGameTime() > session.expires
                || answer.choice() < 0 || answer.choice() >= session.replies.size()) return;
        // An empty payload with entity id -1 and no replies is sent before the action runs, so any
        // dialog the action opens is sent after it.
        PacketDistributor.sendToPlayer(player, new CompanionDialogPayload(
                session.token, -1, "", "", "", List.of()));
        // Runs after the session was removed, so a show call inside the action can store the next
        // session.
        session.replies.get(answer.choice()).action.run();
    }

    /**
     * The title is granted before the dialog opens, and the friendship reaction text is added to
     * the end of the greeting.
     */
    public static void merchant(ServerPlayer player, EntityCustomNpc npc) {
        EtapalotlActors.title(player);
        show(player, npc, "El Mercante", "¡Bienvenido, "
                + player.getGameProfile().getName() + "! Tras aquel encierro aprendí dos cosas: siempre llevar provisiones y comprobar por qué lado se abre una puerta.\n\nComercio con suministros de viaje. Al comerciar aumentará nuestra confianza y traeré nuevas ofertas. El stock se repone con el tiempo.\n\n"
                + FriendshipReactions.etap(player), List.of(
                answer("Ver mercancías", () -> EtapalotlTrades.open(player, npc)),
                answer("Recordar el rescate", () -> show(player, npc,
                        "Una deuda entre amigos",
                        "ManuJake llegó con vendas para ayudarme. Sus captores vieron un segundo rehén. Cuando vuelva a decir que tiene un plan, pídele que incluya una salida.\n\nMoro nos dio un lugar para empezar. Tú nos diste la oportunidad de llegar hasta él.",
                        List.of(answer("Volver", () -> merchant(player, npc)))))));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops any pending session when the player leaves.
        sessions.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Clears every session when the server stops, since the map is static.
        sessions.clear();
    }
}
