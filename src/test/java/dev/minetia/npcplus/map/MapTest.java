/*
 * Drives the campaign map screen and the HUD minimap through the host's console, then checks the
 * printed screen lines, the recorded HUD shapes and texts, and the files on disk. Most tests call
 * openMap first, so the client has a snapshot and the archive has finished reading before the
 * screen opens. addMarker turns block coordinates into screen pixels for the default map view, and
 * archive rebuilds the folder where tiles and markers are stored. Tests then read the printed
 * output through lines and shows, which keep only what one console command added.
 */
package dev.minetia.npcplus.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;
import dev.minetia.npcplus.network.MapTeleportPayload;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.StringJoiner;

import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class MapTest extends HostTest {
    /** The lines a console line printed. */
    private static List<String> lines(String line) {
        // The output size is recorded before the command runs, so the returned view holds only the
        // lines that this command appended.
        int mark = output().size();
        run(line);
        return output().subList(mark, output().size());
    }

    private static boolean shows(String text) {
        // "screen" prints the open screen as lines, and the check needs an exact, whole-line
        // match.
        return lines("screen").contains(text);
    }

    /** Opens the map once the first snapshot has come and the archive's file reads are done. */
    private static void openMap() {
        // Thirty ticks give the first snapshot time to arrive; joining settled() then waits out
        // the archive's pending file reads.
        run("tick 30");
        MapArchive.settled().join();
        // The extra tick lets the key press open the screen before the caller inspects it.
        run("key M", "tick 1");
    }

    /** Right-clicks the map at block (x, z) of a map still centred on Dev (0.5, 0.5) at scale 2, names the marker, saves. */
    private static void addMarker(String name, int x, int z) {
        // Pixel = 213 + 2·x and 130 + 2·z, so block (0, 30) becomes a right-click at (213, 190).
        run("click " + (213 + 2 * x) + " " + (130 + 2 * z) + " right", "type " + name, "press Guardar");
    }

    private static Path archive() throws Exception {
        // The dimension folder is the first 20 hex characters of the SHA-256 of the dimension id,
        // encoded as UTF-8.
        String dimension = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest("minecraft:overworld".getBytes(StandardCharsets.UTF_8))).substring(0, 20);
        // The path is laid out as gameDirectory/npcplus/maps/<world id from
        // MapIdentityData>/<dimension hash>.
        return Minecraft.getInstance().gameDirectory.toPath().resolve("npcplus/maps")
                .resolve(MapIdentityData.get(Host.server()).id.toString()).resolve(dimension);
    }

    @Test
    void keyMOpensTheMapWithItsStatusAndRadarAndClosesIt() {
        run("/summon minecraft:zombie 10 64 0");
        openMap();
        // By addMarker's formula, pixel (232, 128) is block (9.5, −1), next to the zombie at x 10,
        // so hovering shows its radar line.
        run("move 232 128");
        List<String> screen = lines("screen");
        assertTrue(screen.contains("[screen] CampaignMapScreen: Mapa de campaña"));
        assertTrue(screen.stream().anyMatch(l -> l.matches("\\[text] Campaña: .* · \\d+%")), screen::toString);
        assertTrue(screen.contains("[text] zombie · Y=64"), screen::toString);
        run("key M");
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void theMapZoomsPansAndRecentres() {
        openMap();
        // At scale 2, pixel x 313 is (313 − 213) / 2 = 50 blocks east, which is the "X 50"
        // read-out.
        run("move 313 129");
        assertTrue(shows("[text] X 50 · Z 0   Rueda: zoom · Arrastrar · Clic derecho: marcador"));
        // After zooming in, the same pixel reads X 32, so each pixel now covers a different number
        // of blocks.
        run("press +", "move 313 129");
        assertTrue(lines("screen").stream().anyMatch(l -> l.startsWith("[text] X 32 · Z 0")));
        run("scroll 313 129 -2", "move 213 129");
        assertTrue(lines("screen").stream().anyMatch(l -> l.startsWith("[text] X -18 · ")));
        run("drag 213 129 40 0");
        assertTrue(lines("screen").stream().anyMatch(l -> l.startsWith("[text] X -18 · ")));
        // After Centrar, pixel 253 reads X 20, which is what the scale-2 formula gives: (253 −
        // 213) / 2.
        run("press Centrar", "move 253 129");
        assertTrue(lines("screen").stream().anyMatch(l -> l.startsWith("[text] X 20 · ")));
        run("press Cerrar");
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void exploredTilesAndMarkersAreSavedInTheArchive() throws Exception {
        openMap();
        addMarker("Casa", 0, 30);
        // A hundred ticks followed by a join of settled() let the archive write its files before
        // they are read.
        run("tick 100");
        MapArchive.settled().join();
        // t_0_0.bin is the tile at the origin, where Dev stands at (0.5, 0.5).
        assertTrue(Files.isRegularFile(archive().resolve("t_0_0.bin")));
        assertTrue(Files.readString(archive().resolve("markers.json")).contains("\"name\": \"Casa\""));
    }

    @Test
    void theMinimapShowsInItsCornerWithRadarAndMarkers() {
        run("/summon minecraft:zombie 10 64 0");
        openMap();
        addMarker("Casa", 0, 30);
        run("close", "tick 1");
        // hud() returns what the last frame drew, so the check needs the closed screen and one
        // tick beforehand.
        GuiGraphics hud = Minecraft.getInstance().hud();
        // Top right, 88 px: the frame, N at the top, the zombie's red cube and the marker's gold one.
        assertTrue(hud.shapes.contains(new GuiGraphics.Shape("fill", 331, 2, 425, 96, 0xed0b111b)));
        assertTrue(hud.texts.contains(new GuiGraphics.Text("N", 375, 8, 0xffffe3a3)));
        assertTrue(hud.shapes.stream().anyMatch(s -> s.color() == 0xfff07575));
        assertTrue(hud.shapes.stream().anyMatch(s -> s.color() == 0xffe8c477));
    }

    @Test
    void aFactionNpcTurnsRedOnTheRadarOnceDevsPointsWithItsFactionFallBelowNeutral() {
        summonNpc("10 64 0");
        run("tick 30");
        // Before the faction change, the NPC's radar cube has its faction colour and is not red.
        assertTrue(Minecraft.getInstance().hud().shapes.stream().anyMatch(s -> s.color() == 0xff80d69a));
        assertFalse(Minecraft.getInstance().hud().shapes.stream().anyMatch(s -> s.color() == 0xfff07575));
        // The Neutral faction (id 1): 1000 points at the start, neutral from 500.
        run("/noppes faction Dev 1 add -600", "tick 30");
        // Adding −600 to 1000 leaves 400, which is under the neutral mark of 500, so the cube
        // turns red.
        assertTrue(Minecraft.getInstance().hud().shapes.stream().anyMatch(s -> s.color() == 0xfff07575));
    }

    @Test
    void markersInViewGetLabelsWithTheirDistance() {
        openMap();
        addMarker("Casa", 0, 30);
        run("close", "tick 1");
        // The marker at (0, 30) lies about 29.5 blocks from Dev at (0.5, 0.5), and its label shows
        // 30 m.
        assertTrue(lines("hud").contains("[hud] Casa · 30 m"));
    }

    @Test
    void markersAreEditedHiddenListedAndDeleted() {
        openMap();
        addMarker("Casa", 0, 30);
        run("press Marcador");
        // Marcador opens the list, where each marker is a button reading name · x, z.
        assertTrue(shows("[button 38,43 294x20] Casa · 0, 30"));
        // Editar renames the marker, Visible hides it, and the list then marks it "(oculto)".
        run("press Editar", "type Granja", "press Visible", "press Guardar", "press Marcador");
        assertTrue(shows("[button 38,43 294x20] Granja (oculto) · 0, 30"));
        run("press Editar", "press Eliminar", "press Marcador");
        // With no markers left, the list shows only its hint text.
        assertTrue(shows("[text] Clic derecho en el mapa para crear uno."));
    }

    @Test
    void theArchiveRefusesThe129thMarker() throws Exception {
        StringJoiner rows = new StringJoiner(",", "[", "]");
        // This writes 128 markers, M0 to M127, with UUIDs (0, i) and x spaced 100 blocks apart,
        // which exactly fills the cap.
        for (int i = 0; i < 128; i++) rows.add("{\"id\":\"" + new java.util.UUID(0, i) + "\",\"name\":\"M" + i + "\",\"x\":" + i * 100 + ",\"z\":0,\"color\":1}");
        // The folder must exist before markers.json can be written into it.
        Files.createDirectories(archive());
        Files.writeString(archive().resolve("markers.json"), rows.toString());
        // openMap joins settled(), so all 128 markers are loaded before the new one is tried.
        openMap();
        addMarker("Casa", 0, 30);
        assertTrue(shows("[text] Espera la carga o elimina un marcador (máximo 128)."));
        // The 128 were loaded, so the cap refused it.
        run("press Cancelar", "press Marcador");
        assertTrue(shows("[button 38,43 294x20] M0 · 0, 0"));
    }

    @Test
    void anOperatorTeleportsToAMarker() {
        openMap();
        // Pixel (253, 189) is about block (20, 29.5), and the teleport lands at the centre of
        // block (20, 30), at Y 65.
        run("click 253 189 right");
        assertTrue(shows("[button 216,142 137x20] Teletransportar"));
        run("press Teletransportar", "tick 2");
        assertNull(Minecraft.getInstance().screen);
        assertEquals(20.5, Host.player().getX());
        assertEquals(65, Host.player().getY());
        assertEquals(30.5, Host.player().getZ());
    }

    @Test
    void aNonOperatorGetsNoTeleportAndTheServerRefusesIt() {
        run("console /deop Dev");
        openMap();
        run("click 253 189 right");
        assertFalse(lines("screen").stream().anyMatch(l -> l.endsWith("Teletransportar")));
        // The payload goes straight to the server, with no button, so this tests the server-side
        // refusal on its own.
        PacketDistributor.sendToServer(new MapTeleportPayload("minecraft:overworld", 20, 30));
        run("tick 2");
        // Dev is still at the start point (0.5, 0.5).
        assertEquals(0.5, Host.player().getX());
        assertEquals(0.5, Host.player().getZ());
    }

    @Test
    void optionsToggleTheMinimapAndItsCornerAndSaveThem() throws Exception {
        openMap();
        // Each press toggles or advances one setting and writes config/npcplus-map.json straight
        // away.
        run("press Opciones", "press Minimapa: Sí", "press Posición");
        assertTrue(shows("[button 58,67 310x20] Minimapa: No"));
        assertTrue(shows("[button 58,91 310x20] Posición: Abajo a la derecha"));
        String saved = Files.readString(Minecraft.getInstance().gameDirectory.toPath().resolve("config/npcplus-map.json"));
        assertTrue(saved.contains("\"enabled\": false") && saved.contains("\"corner\": \"BOTTOM_RIGHT\""), saved);
        // The two closes leave the options screen and then the map, and the tick draws the HUD.
        run("close", "close", "tick 1");
        assertFalse(lines("hud").contains("[hud] N"));
        run("key M", "tick 1", "press Opciones", "press Minimapa: No", "close", "close", "tick 1");
        // In the bottom-right corner, the N keeps x 375 and moves from y 8 to y 150.
        assertTrue(Minecraft.getInstance().hud().texts.contains(new GuiGraphics.Text("N", 375, 150, 0xffffe3a3)));
        // One press earlier plus these three makes four in all, which brings the corner back to
        // the top right.
        run("key M", "tick 1", "press Opciones", "press Posición", "press Posición", "press Posición");
        assertTrue(shows("[button 58,91 310x20] Posición: Arriba a la derecha"));
    }

    @Test
    void snapshotsResumeAfterTheWorldIsReopened() throws Exception {
        run("tick 300");
        Host.stop();
        // The world is reopened in a new folder, and the map must still receive a snapshot there.
        Host.start(world.resolve("second"));
        openMap();
        assertTrue(lines("screen").stream().anyMatch(l -> l.startsWith("[text] Campaña: ")));
    }
}
