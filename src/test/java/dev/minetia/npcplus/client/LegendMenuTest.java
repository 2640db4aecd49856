/*
 * Checks the custom title menu against its JSON config: each test clears the menu's cached options
 * by reflection, rewrites or deletes config/npcplus-menu.json in the game directory and reopens
 * the title screen, so the file is read again. The tests then follow buttons between the custom
 * menu and the vanilla title screen, look in the recorded frame for panorama and backdrop shapes,
 * and check that a missing file gets the defaults written out while an unreadable one is left as
 * it is.
 */
package dev.minetia.npcplus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;
import dev.minetia.npcplus.client.ui.LegendMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

class LegendMenuTest extends HostTest {
    /** A fresh game start with this menu config (null: no file). The menu reads its options once per run. */
    private static Path start(String config) throws Exception {
        // Clearing the static options field makes the menu load the config again on the next title
        // screen; otherwise options from an earlier test would stay.
        var options = LegendMenu.class.getDeclaredField("options");
        options.setAccessible(true);
        options.set(null, null);
        Path file = Minecraft.getInstance().gameDirectory.toPath().resolve("config/npcplus-menu.json");
        // Deleting first means a null config leaves no file behind, so the menu has to create one.
        Files.deleteIfExists(file);
        if (config != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        // Reopening the title and dumping it lets the caller check output straight away.
        run("title", "screen");
        return file;
    }

    private static List<String> lines(String... lines) {
        int mark = output().size();
        // Returns only the lines these commands printed, sliced from the log size taken before
        // they ran.
        run(lines);
        return output().subList(mark, output().size());
    }

    private static boolean panorama(GuiGraphics g) {
        // A frame counts as showing the panorama when the kind of any drawn shape mentions it.
        return g.shapes.stream().anyMatch(s -> s.kind().contains("panorama"));
    }

    @Test
    void legendTitleScreenWithDefaultsWrittenLeadsToTheVanillaMenuAndBackAndPlaysOrQuits() throws Exception {
        Path file = start(null);
        assertTrue(output().containsAll(List.of("[text] LEGENDARIO", "[button 29,117 123x22] Jugar",
                "[button 29,147 123x22] Más opciones", "[button 29,177 123x22] Salir", "[text] CustomNPCs Plus · 1.17.2")));
        // Started with no file, the menu writes one in which all four flags are true.
        var written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (String key : List.of("enabled", "animated", "scene3d", "compactButtons")) assertTrue(written.get(key).getAsBoolean());

        // Escape on the legend menu keeps it open.
        assertTrue(lines("key escape", "screen").contains("[button 29,117 123x22] Jugar"));
        List<String> vanilla = lines("press Más opciones", "screen");
        // Más opciones opens the vanilla title screen, with its splash and a ‹ Escena button
        // leading back to the legend menu.
        assertTrue(vanilla.containsAll(List.of("[screen] TitleScreen: narrator.screen.title", "[text] Minecraft!", "[button 8,8 76x20] ‹ Escena")));
        assertTrue(panorama(Minecraft.getInstance().renderScreen()));
        assertTrue(lines("press ‹ Escena", "screen").contains("[button 29,147 123x22] Más opciones"));

        run("press Jugar");
        // Jugar closes every screen, and Salir from a reopened title stops the client.
        assertEquals(null, Minecraft.getInstance().screen);
        run("title", "press Salir");
        assertFalse(Minecraft.getInstance().isRunning());
    }

    @Test
    void withoutCompactButtonsTheVanillaMenuShowsTheSceneWithoutPanoramaOrSplash() throws Exception {
        start("{\"compactButtons\": false}");
        assertTrue(output().contains("[screen] TitleScreen: narrator.screen.title"));
        // With compactButtons off the vanilla title shows no splash, no way back, and a solid
        // backdrop colour in place of the panorama.
        assertFalse(output().contains("[text] Minecraft!"));
        assertFalse(output().stream().anyMatch(line -> line.endsWith("‹ Escena")));
        GuiGraphics frame = Minecraft.getInstance().renderScreen();
        assertFalse(panorama(frame));
        assertTrue(frame.shapes.stream().anyMatch(s -> s.color() == 0xFF0C0C1D));
    }

    @Test
    void aBrokenConfigKeepsTheDefaultsAndADisabledMenuLeavesTheVanillaOne() throws Exception {
        Path file = start("{broken");
        assertTrue(output().contains("[button 29,117 123x22] Jugar"));
        // A file that fails to parse keeps its exact contents and is not overwritten with
        // defaults.
        assertEquals("{broken", Files.readString(file));

        // With enabled false the plain vanilla title appears, splash and panorama included.
        start("{\"enabled\": false}");
        assertTrue(output().contains("[text] Minecraft!"));
        assertTrue(panorama(Minecraft.getInstance().renderScreen()));
    }
}
