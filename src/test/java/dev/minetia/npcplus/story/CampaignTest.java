/*
 * Tests how the campaign sets itself up and how it is driven by commands. It covers automatic
 * start-up with quests, dialogs and clone files installed, and saved state through a restart. It
 * covers command permissions, quest order, progress tracking, and rules loaded from rules.json.
 * state and dev read the saved world and player progress, active reads CustomNPCs quest data, and
 * optionShown reopens dialog 710010 to see which options it offers.
 */
package dev.minetia.npcplus.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Host;
import host.Log;
import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.PlayerData;

import org.junit.jupiter.api.Test;

class CampaignTest extends HostTest {
    private static CampaignState state() {
        return CampaignSavedData.get(Host.server()).state();
    }

    private static CampaignState.PlayerProgress dev() {
        return state().player(Host.player().getUUID());
    }

    private static boolean active(int quest) {
        return PlayerData.get(Host.player()).questData.activeQuests.containsKey(quest);
    }

    private static boolean optionShown(String title) {
        // The log is cleared first, so only the options from this showing are matched.
        Log.clear();
        run("/noppes dialog show Dev 710010");
        return output().stream().anyMatch(l -> l.startsWith("[Dev option]") && l.endsWith(": " + title));
    }

    @Test
    void campaignStartsByItselfAndInstallsItsContent() throws Exception {
        run("tick 1");
        assertTrue(state().enabled());
        assertTrue(dev().flag("campaign_participant"));
        // Thirteen quests must be installed under the campaign's category.
        assertEquals(13, QuestController.instance.quests.values().stream()
                .filter(q -> q.category.title.equals("Campana_Moro")).count());
        assertEquals("Campana_Moro", DialogController.instance.dialogs.get(710010).category.title);
        assertTrue(Files.exists(world.resolve("customnpcs/clones/1/Moro_Campana.json")));
        // The world copy of layout.json must match the bundled resource character for character.
        assertEquals(CampaignFiles.resource("layout.json"), Files.readString(world.resolve("customnpcs/plus_campaign/layout.json")));
    }

    @Test
    void storyCommandsChangeTheStateAndItSurvivesARestart() throws Exception {
        run("tick 1", "/cnpcplus story pause", "/cnpcplus story set chapter 3", "/cnpcplus story set flag puente true",
                "/cnpcplus story set variable madera 5", "/cnpcplus story player Dev flag amigo true",
                "/cnpcplus story player Dev variable visitas 2");
        // Starting again on the same world folder shows that the paused state, chapter, flags and
        // variables are read back from disk.
        Host.start(world);
        run("tick 5");
        assertFalse(state().enabled());
        assertEquals(3, state().chapter());
        assertTrue(state().worldFlag("puente"));
        assertEquals(5, state().worldVariable("madera"));
        assertTrue(dev().flag("amigo"));
        assertEquals(2, dev().variable("visitas"));

        run("/cnpcplus story start");
        assertTrue(state().enabled());
    }

    @Test
    void storyCommandsCheckKeysAndPermissions() {
        run("tick 1", "/cnpcplus story set flag Puente true");
        // Keys with capital letters are rejected as invalid.
        assertEquals(1, count("[Dev] Identificador inválido: Puente"));
        run("console /deop Dev", "/cnpcplus story status", "/cnpcplus story set chapter 5", "/cnpcplus story pause");
        assertEquals(0, state().chapter());
        assertTrue(state().enabled());
        // status runs for anyone; set and pause are refused.
        assertEquals(1, output().stream().filter(l -> l.startsWith("[Dev] Campaña activa · Capítulo 0: ")).count());
        assertEquals(2, count("[Dev] Incorrect argument for command"));
    }

    @Test
    void managedQuestsAndOffersFollowTheCampaignOrder() {
        // While the campaign runs, 710001 cannot start before 710000 is finished.
        run("tick 1", "/noppes quest start Dev 710001");
        assertFalse(active(710001));
        assertTrue(optionShown("¿Preparamos un lugar para el pueblo?"));
        assertFalse(optionShown("La corona del ogro"));

        // Pausing the campaign lifts its control, so the quest starts and the later option shows.
        run("/cnpcplus story pause", "/noppes quest start Dev 710001");
        assertTrue(active(710001));
        assertTrue(optionShown("La corona del ogro"));
    }

    @Test
    void progressRecordsQuestsArmourAndItemsAndMilestonesRaiseTheChapter() {
        // Three iron pieces plus diamond boots count as the iron tier but not the diamond tier.
        run("tick 1", "/noppes quest finish Dev 710000", "/give Dev minecraft:diamond 3",
                "/item replace entity Dev armor.head with minecraft:iron_helmet",
                "/item replace entity Dev armor.chest with minecraft:iron_chestplate",
                "/item replace entity Dev armor.legs with minecraft:iron_leggings",
                "/item replace entity Dev armor.feet with minecraft:diamond_boots",
                "/cnpcplus rules check Dev 710001");
        assertTrue(dev().quests().contains(710000));
        assertTrue(dev().flag("tier_hierro"));
        assertFalse(dev().flag("tier_diamante"));
        assertEquals(3, dev().obtained("minecraft:diamond"));
        assertTrue(dev().dimensions().contains("minecraft:overworld"));
        assertTrue(state().worldFlag("milestone:primer_refugio"));
        // Finishing 710000 reaches the primer_refugio milestone, which raises the chapter to 4.
        assertEquals(4, state().chapter());
        assertEquals(1, count("[Dev] Cumple los requisitos adicionales de la misión"));
    }

    @Test
    void manualObjectiveRuleLetsMoroCompleteTheQuest() {
        run("tick 1", "/cnpcplus npc spawn moro", "/noppes quest start Dev 710000", "/give Dev minecraft:oak_log 15");
        String moro = state().actor("moro").uuid().toString();
        // With 15 logs, two talks leave the quest open.
        run("use " + moro, "use " + moro);
        assertTrue(active(710000));

        // A sixteenth log meets the manual objective, and accepting Moro's dialog finishes the
        // quest.
        run("/give Dev minecraft:oak_log 1", "use " + moro, "tick 1", "key enter", "tick 1");
        assertFalse(active(710000));
        assertTrue(PlayerData.get(Host.player()).questData.finishedQuests.containsKey(710000));
    }

    @Test
    void rulesReloadFromTheWorldFolderAndKeepTheOldRulesOnError() throws Exception {
        run("tick 1");
        assertFalse(optionShown("¿Qué más hay que hacer?"));
        Path rules = CampaignFiles.directory(Host.server()).resolve("rules.json");
        // An unknown key ("nope") makes the reload fail, and the old rules stay in force.
        Files.writeString(rules, "{\"schema\": 1, \"quests\": {\"710000\": {\"nope\": 1}}}");
        run("/cnpcplus rules reload");
        assertEquals(1, output().stream().filter(l -> l.startsWith("[Dev] rules.json: ")).count());
        assertFalse(optionShown("¿Qué más hay que hacer?"));

        // A file with only the schema has no conditions, so the option gated by the old rules
        // shows.
        Files.writeString(rules, "{\"schema\": 1}");
        run("/cnpcplus rules reload");
        assertTrue(optionShown("¿Qué más hay que hacer?"));
    }

    @Test
    void brokenRulesAreRefusedWithTheirReason() throws Exception {
        run("tick 1");
        Path rules = CampaignFiles.directory(Host.server()).resolve("rules.json");
        for (String[] bad : new String[][] {
                {"{\"schema\": 2}", "Versión de requisitos incompatible"},
                {"{\"schema\": 1, \"milestones\": [{\"id\": \"a\", \"when\": {\"chapter_min\": 1}},"
                        + " {\"id\": \"a\", \"when\": {\"chapter_min\": 2}}]}", "Hito duplicado: a"},
                {"{\"schema\": 1, \"dialogs\": {\"1\": {\"advancement\": \"sin_espacio\"}}}", "Identificador de recurso inválido: sin_espacio"},
                {"{\"schema\": 1, \"quests\": {\"1\": {\"any\": [], \"all\": []}}}", "Cada condición debe tener una operación"}}) {
            Files.writeString(rules, bad[0]);
            run("/cnpcplus rules reload");
            // Each bad file must produce exactly one error line with its reason, and the reason
            // labels any failure.
            assertEquals(1, count("[Dev] rules.json: " + bad[1]), bad[1]);
        }
    }
}
