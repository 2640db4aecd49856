/*
 * Tests what the story sends and enforces for a new player. Starting items are wiped until the
 * player moves, and the intro is resent until it has been seen. A campaign snapshot arrives at
 * login and after each change, quests follow the campaign order, and Moro's recipe book unlocks
 * only once. arrived counts client payload lines by channel name, and held looks for an inventory
 * stack whose text ends with the item id.
 */
package dev.minetia.npcplus.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;
import dev.minetia.npcplus.story.CampaignSavedData;

import host.Host;
import host.Log;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.data.PlayerData;

import org.junit.jupiter.api.Test;

/** New-player entry and story intro, the story snapshot and quest order, Moro's recipe book. */
class StorySyncTest extends HostTest {
    private static long arrived(String payload) {
        // Only lines logged since the last Log.clear are counted, so tests clear the log before a
        // window they measure.
        return output().stream().filter(l -> l.startsWith("[Dev client] npcplus:" + payload)).count();
    }

    private static boolean held(String item) {
        return Host.player().getInventory().contains(s -> s.toString().endsWith(" " + item));
    }

    @Test
    void newPlayerIsWipedUntilMovingAndTheIntroIsShownUntilSeen() throws Exception {
        run("/give Dev minecraft:dirt 3", "tick 1");
        // Before Dev first moves, the given dirt is wiped.
        assertFalse(held("minecraft:dirt"));
        run("/tp 5 65 5", "tick 1", "/give Dev minecraft:dirt 3", "tick 1");
        assertTrue(held("minecraft:dirt"));
        run("console /cnpcplus story start", "tick 300");
        // The check is "at least once", since the intro is sent again until it is seen.
        assertTrue(arrived("story_intro") >= 1);
        Log.clear();
        run("tick 400");
        assertEquals(0, arrived("story_intro"));
        // The reset makes the intro count as unseen, so it arrives once after the restart.
        run("/npcplus intro reiniciar");
        Host.stop();
        Host.start(world);
        run("tick 40");
        assertEquals(1, arrived("story_intro"));
    }

    @Test
    void snapshotArrivesAtLoginAndOnChangeAndQuestsKeepTheirOrder() throws Exception {
        run("console /cnpcplus story start", "tick 20");
        Log.clear();
        Host.stop();
        Host.start(world);
        // Exactly one snapshot arrives at login, and the log was cleared before the restart.
        assertEquals(1, arrived("campaign_sync"));
        run("/cnpcplus story player Dev flag npcplus_probe true", "tick 20");
        assertTrue(output().stream().anyMatch(l -> l.startsWith("[Dev client] npcplus:campaign_sync") && l.contains("npcplus_probe")));
        run("/noppes quest start Dev 710001", "/noppes quest finish Dev 710001");
        // 710001 comes after 710000, so starting and finishing it early records nothing.
        assertFalse(PlayerData.get(Host.player()).questData.finishedQuests.containsKey(710001));
        assertTrue(PlayerQuestController.getActiveQuests(Host.player()).stream().noneMatch(q -> q.id == 710001));
        run("/noppes quest start Dev 710000", "/noppes quest finish Dev 710000", "tick 20");
        assertTrue(CampaignSavedData.get(Host.server()).state().player(Host.player().getUUID()).quests().contains(710000));
        // After 710000 finishes, the snapshot names 710001 as the quest Moro shows next.
        assertTrue(output().stream().anyMatch(l -> l.startsWith("[Dev client] npcplus:campaign_sync") && l.contains("moro_visible_quest:710001")));
    }

    @Test
    void recipeBookComesWithTheFirstQuestOrFromMoroAndUnlocksOnce() {
        run("console /cnpcplus story start", "tick 20", "/give Dev npcplus:moro_recipe_book", "use");
        assertTrue(output().contains("[Dev] Completa «El primer refugio» y vuelve con Moro para estudiar su recetario."));
        // A full inventory without the book: Moro asks for room, and gives it when Dev talks to him.
        run("/item replace entity Dev weapon.mainhand with minecraft:cobblestone", "/give Dev minecraft:cobblestone 2240",
                "/noppes quest start Dev 710000", "/noppes quest finish Dev 710000");
        assertTrue(output().contains("[Dev] Moro: Haz espacio en tu inventario; tengo un recetario para ti."));
        // Once the hand is emptied, talking to the nearest custom NPC (Moro) hands over the book
        // he kept back.
        run("/item replace entity Dev weapon.mainhand with minecraft:air", "/cnpcplus npc spawn moro", "tick 5", "use @n[type=customnpcs:customnpc]");
        assertTrue(held("npcplus:moro_recipe_book"));
        run("use");
        // Using the book opens the guide once, uses up the book, and sets the unlock flag.
        assertEquals(1, arrived("recipe_guide_open"));
        assertFalse(held("npcplus:moro_recipe_book"));
        assertTrue(CampaignSavedData.get(Host.server()).state().player(Host.player().getUUID()).flag("recipe_book_unlocked"));
    }
}
