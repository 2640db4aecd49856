/*
 * Plays the story screens the way a player would, with console commands, key presses and clicks,
 * and reads the screen dump, HUD lines, recorded frames and the client log. The tests cover
 * chapter announcements, campaign quests hidden from the client until its snapshot allows them,
 * the restyled dialog and quest journal, the reward confirmation, the faction journal, themed
 * containers, the intro overlay, and client options forced at start. firstQuest and
 * outOfOrderQuest build shared starting states, and pausing the campaign lifts the quest hiding.
 */
package dev.minetia.npcplus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.Host;
import host.Log;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.QuestData;

import org.junit.jupiter.api.Test;

/** The story screens and the client cosmetics, opened as a player would from the console. */
class StoryScreensTest extends HostTest {
    static List<String> lines(String prefix) {
        // Filters the whole log rather than the latest command, so lines from the start of the
        // test count too.
        return output().stream().filter(l -> l.startsWith(prefix)).toList();
    }

    @Test
    void eachNewChapterIsAnnouncedOnceInTheActionBar() {
        // The expected list has exactly two entries, so any chapter announced twice across the
        // four waits would fail it.
        run("tick 40", "tick 40", "console /cnpcplus story set chapter 3", "tick 40", "tick 40");
        assertEquals(List.of("[Dev action bar] Capítulo · Primeros pasos", "[Dev action bar] Capítulo · Un refugio sólido"),
                lines("[Dev action bar] Capítulo"));
    }

    /** Moro spawned beside Dev, the intro over, and quest 710000 taken. */
    static void firstQuest() {
        // The 250-tick wait lets the intro finish before the quest is started, and the later
        // 21-tick wait comes before the client view is checked.
        run("tick 1", "/cnpcplus npc spawn moro", "tick 250", "/noppes quest start Dev 710000", "tick 21");
    }

    /** A quest out of the campaign's order, as an older save may hold. */
    static void outOfOrderQuest() {
        // Quest 710002 is placed straight into the player's active quests, skipping the campaign's
        // order, so the client filter has something to hide.
        PlayerData.get(Host.player()).questData.activeQuests.put(710002, new QuestData(QuestController.instance.quests.get(710002)));
    }

    @Test
    void campaignQuestsStayHiddenOnTheClientUntilTheSnapshotAllowsThem() {
        firstQuest();
        outOfOrderQuest();
        run("key L", "tick 1", "screen");
        assertTrue(output().contains("[text] Misiones · 1"));
        // Only the in-order quest is counted, and La senda del hierro, the out-of-order one, stays
        // hidden.
        assertFalse(output().contains("[text] La senda del hierro"));
        // Pausing the campaign and waiting 21 ticks makes both quests visible.
        run("key escape", "console /cnpcplus story pause", "tick 21", "key L", "tick 1", "screen");
        assertTrue(output().contains("[text] Misiones · 2"), "a paused campaign hides nothing");
    }

    @Test
    void aCampaignDialogIsRestyledAndAnswersByKeyOrClick() {
        firstQuest();
        run("use @n[type=customnpcs:customnpc]", "tick 1", "screen");
        assertTrue(output().containsAll(List.of("[text] Guardián del pueblo", "[text] RESPUESTAS", "[text] ¿Cómo estás, Moro?",
                "[text] Flechas: elegir · Intro: confirmar · Rueda: desplazar")));
        // Down then Enter picks the second answer, whose reply has no answers of its own and
        // offers only Continuar.
        run("key down", "key enter", "tick 2", "screen");
        assertTrue(output().contains("[Dev dialog] Un lugar para el pueblo: Primero necesitamos un refugio. Reúne madera y empezamos."));
        assertTrue(output().contains("[text] Continuar"));
        run("press Continuar", "tick 1");
        assertEquals(null, Minecraft.getInstance().screen, "a dialog without answers closes");
    }

    @Test
    void theJournalListsTheVisibleQuestsWithTheirTextAndMovesBetweenThem() {
        firstQuest();
        outOfOrderQuest();
        run("console /cnpcplus story pause", "tick 21", "key L", "tick 1", "screen");
        assertTrue(output().containsAll(List.of("[text] DIARIO DE MISIONES", "[text] Campaña de Moro", "[text] El primer refugio",
                "[text] [Pendiente] Troncos de roble: 0/1", "[text] Completar con Moro.")));
        // Clearing the log lets the next checks see only what the key press produced, including
        // narrator lines, which must be absent.
        Log.clear();
        run("key down", "screen");
        assertTrue(output().contains("[text] La senda del hierro"));
        assertFalse(output().contains("[text] [Pendiente] Troncos de roble: 0/1"));
        assertTrue(lines("[narrator]").isEmpty());
        run("key escape");
        assertEquals(null, Minecraft.getInstance().screen);
    }

    @Test
    void theRewardScreenConfirmsTheQuestOnce() {
        firstQuest();
        // Sixteen oak logs cover the quest's log objective, so using Moro opens the reward screen
        // rather than a dialog.
        run("/give Dev minecraft:oak_log 16", "use @n[type=customnpcs:customnpc]", "tick 1", "screen");
        assertTrue(output().containsAll(List.of("[text] MISIÓN COMPLETADA", "[text] Recibir recompensa",
                "[text] Recompensa adicional: Recetario de Moro. Usa el libro con")));
        assertTrue(PlayerData.get(Host.player()).questData.activeQuests.containsKey(710000), "not finished before the confirmation");
        // Both the button and Enter try to confirm; a single completion line and 20 experience
        // prove the quest ends once.
        run("press Recibir recompensa", "key enter", "tick 2");
        assertEquals(1, count("[Dev quest] Completed: El primer refugio"));
        assertEquals(20, Host.player().totalExperience);
    }

    @Test
    void theFactionJournalShowsStandingsPointsAndItsTabs() {
        // Factions 0 and 2 each gain 100 points; the Friendly one then shows 2100, so it started
        // at 2000.
        run("/noppes faction Dev 0 add 100", "/noppes faction Dev 2 add 100", "key L", "tick 1", "press Facciones", "screen");
        assertTrue(output().containsAll(List.of("[text] FACCIONES Y REPUTACIÓN", "[text] Aggressive", "[text] Hostil · 100",
                "[text] Friendly", "[text] Amistosa · 2100", "[text] Faltan 400 puntos para una relación")));
        Log.clear();
        // Down moves the selection to the next faction, whose description calls the player an
        // ally.
        run("key down", "screen");
        assertTrue(output().contains("[text] Esta facción te considera un aliado."));
        run("press Misiones", "screen");
        assertTrue(output().contains("[screen] GuiQuestLog: Quest Log"));
        // Inventar… hands over to the vanilla inventory screen.
        run("press Facciones", "press Inventar…", "screen");
        assertTrue(output().contains("[screen] InventoryScreen: Crafting"));
    }

    @Test
    void containerScreensAndTheRecipeBookWearTheStoryTheme() {
        // The click at 239,107 hits the recipe-book button; with the campaign paused it opens the
        // vanilla book, which is drawn with the theme.
        run("tick 1", "/cnpcplus story pause", "tick 20", "key E", "tick 1", "click 239 107");
        GuiGraphics frame = Minecraft.getInstance().renderScreen();
        assertTrue(frame.texts.contains(new GuiGraphics.Text("Crafting", 133, 43, 0xe8c477)), "labels in the accent colour");
        assertTrue(frame.shapes.contains(new GuiGraphics.Shape("gradient", 125, 37, 301, 43, 0x991a2230)), "panel wash");
        assertTrue(frame.shapes.stream().anyMatch(shape -> shape.color() == 0xff14202d), "themed slots");
        assertTrue(frame.shapes.contains(new GuiGraphics.Shape("gradient", 54, 37, 201, 203, 0x991a2230)), "recipe book backdrop");
        // No shape uses the vanilla recipe-book texture, so the themed gradient takes its place.
        assertFalse(frame.shapes.stream().anyMatch(shape -> shape.kind().contains("recipe_book.png")));
    }

    @Test
    void theIntroPlaysOverAQuietHudAndIsAcknowledgedOnce() {
        // At tick 60 the intro is on the HUD and the chapter line is held back.
        run("tick 60", "hud");
        assertTrue(output().containsAll(List.of("[hud] El Hechicero Oscuro", "[hud] Busca a Moro cerca del inicio. Tu aventura comienza con él.")));
        assertFalse(output().contains("[hud] Capítulo · Primeros pasos"));
        run("tick 240");
        // By tick 300 the intro is over; clearing the log lets the next 300 ticks be checked for a
        // resent intro packet.
        Log.clear();
        run("hud", "tick 300");
        assertFalse(output().contains("[hud] El Hechicero Oscuro"), "the intro ended");
        assertTrue(lines("[Dev client] npcplus:story_intro").isEmpty(), "not resent once acknowledged");
    }

    @Test
    void emptyJournalPagesSayWhatIsMissingAndTheIntroWaitsForAnOpenScreen() {
        // With the journal open from the first tick, 60 ticks pass without the intro, and the
        // empty quest page shows a placeholder.
        run("key L", "tick 60", "screen", "hud");
        assertTrue(output().containsAll(List.of("[text] Tu aventura continúa", "[text] Misiones · 0")));
        assertFalse(output().contains("[hud] El Hechicero Oscuro"), "no intro over an open screen");
        run("press Facciones", "screen");
        assertTrue(output().contains("[text] Relaciones por descubrir"));
        run("key escape", "tick 20", "hud");
        // Twenty ticks after the screen closes, the intro plays.
        assertTrue(output().contains("[hud] El Hechicero Oscuro"), "the intro plays once the screen is closed");
    }

    @Test
    void narratorStaysOffVersionCheckIsQuietAndEmptySkyBufferIsSkipped() throws Exception {
        Path options = Minecraft.getInstance().gameDirectory.toPath().resolve("options.txt");
        // options.txt is rewritten with the narrator on before a fresh start, so the start itself
        // must switch it off and write the file back.
        Files.writeString(options, "narrator:ALL\nnarratorHotkey:true\n");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.err is captured during start and restored in finally so the vertex-buffer warning
        // can be counted.
        System.setErr(new PrintStream(captured, true));
        try {
            Host.start(world);
            run("tick 20");
        } finally {
            System.setErr(err);
        }
        assertEquals(List.of("narrator:OFF", "narratorHotkey:false"), Files.readAllLines(options));
        assertFalse(Minecraft.getInstance().getNarrator().isActive());
        assertTrue(lines("[Dev] CustomNPCs").isEmpty());
        // Splitting on the warning gives n + 1 parts for n occurrences, so at most 2 parts means
        // at most one warning.
        assertTrue(captured.toString().split("Se omitió un VertexBuffer", -1).length <= 2, "warned once at most");
    }
}
