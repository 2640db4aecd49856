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

import org.junit.jupiter.api.Test;

/** The story screens (H1-H9) and the client cosmetics, opened as a player would from the console. */
class StoryScreensTest extends HostTest {
    static List<String> lines(String prefix) {
        return output().stream().filter(l -> l.startsWith(prefix)).toList();
    }

    @Test
    void eachNewChapterIsAnnouncedOnceInTheActionBar() {
        run("tick 40", "tick 40", "console /cnpcplus story set chapter 3", "tick 40", "tick 40");
        assertEquals(List.of("[Dev action bar] Capítulo · Primeros pasos", "[Dev action bar] Capítulo · Un refugio sólido"),
                lines("[Dev action bar] Capítulo"));
    }

    @Test
    void theIntroPlaysOverAQuietHudAndIsAcknowledgedOnce() {
        run("tick 60", "hud");
        assertTrue(output().containsAll(List.of("[hud] El Hechicero Oscuro", "[hud] Busca a Moro cerca del inicio. Tu aventura comienza con él.")));
        assertFalse(output().contains("[hud] Capítulo · Primeros pasos"));
        run("tick 240");
        Log.clear();
        run("hud", "tick 300");
        assertFalse(output().contains("[hud] El Hechicero Oscuro"), "the intro ended");
        assertTrue(lines("[Dev client] npcplus:story_intro").isEmpty(), "not resent once acknowledged");
    }

    @Test
    void narratorStaysOffVersionCheckIsQuietAndEmptySkyBufferIsSkipped() throws Exception {
        Path options = Minecraft.getInstance().gameDirectory.toPath().resolve("options.txt");
        Files.writeString(options, "narrator:ALL\nnarratorHotkey:true\n");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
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
        assertTrue(captured.toString().split("Se omitió un VertexBuffer", -1).length <= 2, "warned once at most");
    }
}
