/*
 * Adds a rescue side story to a Custom NPCs dialog tree and drives it from campaign progress
 * flags. Installation runs once per world, creating three linked dialogs under an existing root
 * dialog and adding an option that leads into them. Each time one of these dialogs is shown, its
 * text and options are rewritten for the player: it may be locked, hand out a map, report the
 * route, or grant the reward. Per-player flags record how far the story has advanced, while world
 * flags hold installation, prison construction and mechanism repair. Inventory helpers take the
 * mechanism materials only after the full amount has been counted.
 */
package dev.minetia.npcplus.adventure;

import dev.minetia.npcplus.npc.UniqueNpcManager;
import dev.minetia.npcplus.story.CampaignCondition;
import dev.minetia.npcplus.story.CampaignProgressTracker;
import dev.minetia.npcplus.story.CampaignState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityCustomNpc;

public final class RescueStory {
    /**
     * Dialog ids for the opening conversation, the acceptance branch and the report-back branch;
     * install() creates dialogs under these ids and dialog() matches on them.
     */
    public static final int LEAD = 710091, ACCEPT = 710092, RETURN = 710093;

    /**
     * Per-player flag store inside the world's campaign state, keyed by the player's UUID.
     */
    private static CampaignState.PlayerProgress progress(ServerPlayer p) {
        return AdventureWorld.state(p.getServer()).player(p.getUUID());
    }

    /**
     * The story opens after either of the two prerequisite quests is completed, and stays open
     * once the reward has been claimed, whatever the quest records say later.
     */
    public static boolean eligible(ServerPlayer p) {
        CampaignCondition.Facts f = CampaignProgressTracker.facts(p);
        return f.completedQuest(710001) || f.completedQuest(710002) ||
                progress(p).flag("rescue_reward_claimed");
    }

    /**
     * Unlike eligible(), this also accepts quest 710002 while it is still active, and it does not
     * count quest 710001.
     */
    public static boolean diamondReady(ServerPlayer p) {
        return progress(p).flag("rescue_reward_claimed")
                || CampaignProgressTracker.facts(p).completedQuest(710002)
                || PlayerData.get(p).questData.activeQuests.containsKey(710002);
    }

    /**
     * Once the world flag is set the method does nothing, so the dialogs are created once per
     * world. The early returns for a missing controller or root dialog leave the flag unset, so a
     * later call tries again.
     */
    public static void install(MinecraftServer s) {
        CampaignState st = AdventureWorld.state(s);
        if (st.worldFlag("rescue_story_v1_installed")) return;
        DialogController dc = DialogController.instance;
        if (dc == null) return;
        Dialog root = dc.dialogs.get(710010);
        if (root == null) return;
        for (int id : new int[]{LEAD, ACCEPT, RETURN}) {
            Dialog d = dc.dialogs.get(id);
            // An unrelated dialog already uses this id: leave everything untouched.
            if (d != null && (!"Campana_Moro".equals(d.category.title)
                    || !d.title.startsWith("Los que no volvieron"))) return;
            // Existing dialogs that passed the check above are left as they are. Only the LEAD
            // dialog gets options here; the ACCEPT and RETURN texts are replaced per player in
            // dialog().
            if (d == null) {
                d = new Dialog(root.category);
                d.id = id;
                d.title = "Los que no volvieron" + (id == ACCEPT ? " · El rastro"
                        : id == RETURN ? " · El regreso" : "");
                d.quest = -1;
                d.text = "Moro espera noticias de dos viajeros.";
                if (id == LEAD) {
                    option(d, 0, "Iré a buscar a los viajeros", ACCEPT);
                    option(d, 1, "Traigo noticias de los viajeros", RETURN);
                }
                dc.saveDialog(s.registryAccess(), root.category, d);
            }
        }
        // The entry option goes into the first slot after the highest one in use: with slots 0, 1
        // and 3 taken it goes in slot 4, and with no options it goes in slot 0.
        if (root.options.values().stream().noneMatch(o -> o.dialogId == LEAD)) {
            int slot = root.options.keySet().stream().mapToInt(Integer::intValue)
                    .max().orElse(-1) + 1;
            option(root, slot, "¿A quién estás esperando, Moro?", LEAD);
            dc.saveDialog(s.registryAccess(), root.category, root);
        }
        st.worldFlag("rescue_story_v1_installed", true);
    }

    /**
     * Option type 1 makes the option open the dialog with the given id; putting it at an occupied
     * slot replaces the option already there.
     */
    private static void option(Dialog d, int slot, String title, int id) {
        DialogOption o = new DialogOption();
        o.title = title;
        o.optionType = 1;
        o.dialogId = id;
        o.slot = slot;
        d.options.put(slot, o);
    }

    /**
     * Rewrites the dialog object passed in before it is shown, and only for dialogs in the Moro
     * category. A player who is not eligible gets a locking text and no options, so none of the
     * branches below run for them.
     */
    public static void dialog(ServerPlayer p, Dialog d) {
        if (d == null || d.category == null || !"Campana_Moro".equals(d.category.title)) return;
        if ((d.id == LEAD || d.id == ACCEPT || d.id == RETURN) && !eligible(p)) {
            d.text = "Antes de buscar a los viajeros, prepara tus herramientas y completa la protección de hierro que te he pedido.";
            d.options.clear();
            return;
        }
        if (d.id == LEAD) {
            // Hands the map over again when the lead was accepted away from Moro, or the map never
            // arrived, as long as the player is now within range.
            if (progress(p).flag("rescue_lead_accepted")
                    && !progress(p).flag("rescue_map_received") && nearMoro(p)) {
                progress(p).flag("rescue_map_pending", true);
                RescueTravel.map(p, false);
            }
            d.text = lead(p);
            // Before the prisoners are released, only the accept option remains; afterwards, only
            // the report-back option remains.
            d.options.values().removeIf(o -> AdventureWorld.released(p.getServer())
                    ? o.dialogId == ACCEPT : o.dialogId == RETURN);
        }
        // Being close to Moro is required here, so opening the ACCEPT dialog from afar neither
        // marks the lead as accepted nor hands out the map.
        if (d.id == ACCEPT && nearMoro(p)) {
            progress(p).flag("rescue_lead_accepted", true);
            progress(p).flag("rescue_map_pending", true);
            RescueTravel.map(p, false);
            d.text = "Gracias. Etapalotl conoce caminos que no figuran en mis mapas; ManuJake no deja a nadie atrás. Si siguen juntos, aún hay esperanza.\n\n"
                    + route(p)
                    + "\n\nHabla primero con ellos. Necesitamos saber qué les impide salir, no derribar el puesto a ciegas.";
        }
        if (d.id == RETURN) d.text = claim(p);
    }

    public static String lead(ServerPlayer p) {
        if (!eligible(p)) return "Primero termina de preparar tus herramientas y tu armadura de hierro. Después podré confiarte el rastro de unos viajeros desaparecidos.";
        if (AdventureWorld.released(p.getServer()))
            return "Ya no espero a una caravana: espero a mis amigos. Gracias a ti, ManuJake y Etapalotl tienen otra oportunidad. Si has estado en la prisión, cuéntame cómo los encontraste.";
        if (AdventureWorld.state(p.getServer()).worldFlag("manu_legacy_exempt"))
            return "ManuJake ya está a salvo y no quiero poner en riesgo lo que ha construido. Pero Etapalotl sigue sin volver con las provisiones. ¿Podrías seguir el rastro de su caravana?\n\n"
                    + route(p);
        return "Etapalotl debía traer provisiones y cantimploras para quienes llegan al refugio. ManuJake salió a buscarlo cuando dejó de responder. Ninguno volvió.\n\nLos últimos rastros llevan a un gran asentamiento de ogros con varios puestos y una empalizada exterior. La caravana fue retenida allí. No puedo abandonar el velo que protege esta casa; necesito que compruebes si siguen allí.\n\n"
                + route(p);
    }

    /**
     * Picks the text by world state: a manually placed camp gives no coordinates, an unbuilt
     * prison gives a wait message, and otherwise the target is 8 blocks east of the origin and 1
     * block up.
     */
    public static String route(ServerPlayer p) {
        MinecraftServer s = p.getServer();
        CampaignState st = AdventureWorld.state(s);
        if (AdventureWorld.manual(s)) return "El campamento lo ha colocado el creador de este mundo. Busca a Etapalotl, el Mercante, y a ManuJake en sus celdas.";
        if (!st.worldFlag("prison_built")) return "El rastro todavía no está listo. Termina de explorar el refugio y vuelve a preguntarme en un momento.";
        BlockPos at = AdventureWorld.origin(s).offset(8, 1, 0);
        // The square root of the squared distance is truncated to whole blocks: a squared distance
        // of 2550 gives 50.
        int distance = (int) Math.sqrt(p.distanceToSqr(at.getCenter()));
        return "El viejo puesto está por X " + at.getX() + ", Z " + at.getZ()
                + ". Desde aquí hay unos " + distance
                + " bloques. Busca los ladrillos de piedra y los barrotes del puesto central. "
                + "Hay varios patios ocupados y accesos vigilados: acercaros preparados y cubríos entre vosotros. "
                + "Prepara también un pico de hierro antes de salir.";
    }

    /**
     * Marks the prisoners as met and also accepts the lead, so a player who finds the prison
     * without talking to Moro can still claim the reward.
     */
    public static void met(ServerPlayer p) {
        progress(p).flag("rescue_lead_accepted", true);
        progress(p).flag("rescue_prisoners_met", true);
        progress(p).flag("friends_prison_seen", true);
    }

    /**
     * The repair is shared by the whole world: a manual camp or an earlier repair by any player
     * returns true without consuming anything. Checks run in order, from meeting the prisoners to
     * the guard check to the materials.
     */
    public static boolean prepareMechanism(ServerPlayer p) {
        CampaignState st = AdventureWorld.state(p.getServer());
        if (AdventureWorld.manual(p.getServer()) || st.worldFlag("prison_mechanism_repaired")) return true;
        if (!progress(p).flag("rescue_prisoners_met")) {
            p.sendSystemMessage(Component.literal("Habla primero con ManuJake o Etapalotl para entender el mecanismo."));
            return false;
        }
        if (!RescueGuards.canRepair(p)) return false;
        // All materials are counted before any are removed, so take() always finds the full amount
        // and a partial payment cannot happen.
        if (count(p, Items.IRON_INGOT) < 2 || count(p, Items.LEVER) < 1) {
            p.sendSystemMessage(Component.literal("El mecanismo necesita 2 lingotes de hierro y 1 palanca. Los materiales sólo se consumen al repararlo."));
            return false;
        }
        take(p, Items.IRON_INGOT, 2);
        take(p, Items.LEVER, 1);
        // Sends the changed inventory slots to the client so the consumed items disappear from
        // view right away.
        p.containerMenu.broadcastChanges();
        st.worldFlag("prison_mechanism_repaired", true);
        return true;
    }

    /**
     * Adds up the stack sizes of the item across every slot of the player's inventory container.
     */
    private static int count(ServerPlayer p, Item item) {
        int total = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack stack = p.getInventory().getItem(i);
            if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    /**
     * Removes n items stack by stack in slot order and stops once n reaches zero; if fewer are
     * present, the rest is simply not taken.
     */
    private static void take(ServerPlayer p, Item item, int n) {
        for (int i = 0; i < p.getInventory().getContainerSize() && n > 0; i++) {
            ItemStack stack = p.getInventory().getItem(i);
            if (!stack.is(item)) continue;
            int k = Math.min(n, stack.getCount());
            stack.shrink(k);
            n -= k;
        }
    }

    /**
     * Requires the unique NPC to be loaded and in the player's level; 64 is the square of 8, so
     * the range is 8 blocks.
     */
    private static boolean nearMoro(ServerPlayer p) {
        EntityCustomNpc npc = UniqueNpcManager.loaded(p.getServer());
        return npc != null && npc.level() == p.level()
                && p.distanceToSqr(npc) <= 64D;
    }

    /**
     * Conditions are checked in order: near Moro, not yet rewarded, prisoners released, and the
     * player has seen or met them. Only after all four does the reward branch run.
     */
    public static String claim(ServerPlayer p) {
        if (!nearMoro(p)) return "Vuelve a hablar conmigo en el refugio para contarme lo ocurrido.";
        CampaignState.PlayerProgress progress = progress(p);
        if (progress.flag("rescue_reward_claimed")) return "Has hecho más que abrir unos barrotes. Nos has dado un lugar al que volver. ManuJake levantará un refugio y Etapalotl preparará sus provisiones. Ahora también es tu hogar.";
        if (!AdventureWorld.released(p.getServer())) return "Todavía no están libres. Sigue el rastro, habla con ellos y busca la forma de abrir sus celdas.\n\n" + route(p);
        if (!progress.flag("friends_prison_seen") && !progress.flag("rescue_prisoners_met"))
            return "Los viajeros ya están a salvo gracias a quienes llegaron antes. Si quieres conocer su historia, visita el viejo puesto y vuelve a hablar conmigo.\n\n"
                    + route(p);
        // The flag is set before the reward is given, so any later call takes the earlier branch
        // and the reward is granted once.
        progress.flag("rescue_reward_claimed", true);
        p.giveExperiencePoints(120);
        ItemStack bread = new ItemStack(Items.BREAD, 4);
        // Inventory.add shrinks the stack by whatever it inserts, so anything left over did not
        // fit and is dropped at the player.
        p.getInventory().add(bread);
        if (!bread.isEmpty()) p.drop(bread, false);
        return "Etapalotl me ha contado lo ocurrido. ManuJake asegura que todo formaba parte de su plan… incluidas las noches esperando ayuda.\n\nGracias, "
                + p.getGameProfile().getName() + ". Has ganado amigos, no súbditos. Recibes 120 puntos de experiencia y 4 panes.\n\nHubo un tiempo en que también yo creía que una sola persona podía salvar a todo el mundo. Tal vez algún día te cuente cómo terminó aquella historia.";
    }
}
