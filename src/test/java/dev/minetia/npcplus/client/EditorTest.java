/*
 * Exercises the NPC editor additions with scripted clicks, typing and key presses on a fixed-size
 * screen: a help button and a Plus button on the display tab, a paged help screen, the Plus editor
 * that sets model, form, gait and per-event abilities, an entity picker, and the fitted model and
 * texture previews. Each test first opens the editor with the wand on a freshly summoned NPC kept
 * in the npc field, then reads the screen dump or the recorded GuiGraphics shapes. Saved changes
 * are checked on the NPC's model extras under the Pibe keys and by counting the action-bar
 * confirmation lines.
 */
package dev.minetia.npcplus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;

class EditorTest extends HostTest {
    /**
     * Set by openEditor; ability reads this NPC, so each test calls openEditor first.
     */
    private EntityCustomNpc npc;

    /** Summons an NPC and right-clicks it with the wand, which opens its editor at the display tab. */
    private void openEditor() {
        npc = summonNpc("0 64 3");
        run("/give Dev customnpcs:npcwand", "use " + npc.getUUID());
    }

    private static List<String> screen() {
        // Only lines printed by this screen dump are kept, so earlier screens do not leak into the
        // checks.
        int mark = output().size();
        run("screen");
        return output().subList(mark, output().size());
    }

    private static String shown() {
        // Joining the dump into one string lets neighbouring lines be matched together, as in "A,
        // B".
        return screen().toString();
    }

    private CompoundTag ability(String event) {
        // A missing compound reads as empty, so an event never saved gives an empty tag whose
        // string is empty and whose int is 0.
        return npc.modelData.extra.getCompound("PibeAbilities").getCompound(event);
    }

    @Test
    void theDisplayTabGetsHelpAndPlusButtonsThatSaveTheNpcFirst() {
        openEditor();
        List<String> lines = screen();
        assertTrue(lines.contains("[button 145,216 122x20] Ayuda en español"), lines::toString);
        assertTrue(lines.contains("[button 273,216 150x20] Modelos y habilidades"), lines::toString);
        // Typing the name and then pressing the Plus button proves the display tab is saved before
        // the Plus screen opens.
        run("type Pepe", "press Modelos y habilidades");
        assertEquals("Pepe", npc.display.getName());
        assertTrue(shown().contains("[screen] PlusScreen: Modelos y habilidades"));
        assertPanelOnTop(0xE620303F);
        // Juan typed while the Plus screen is open never reaches the name field, so the name stays
        // Pepe; typed again on the display tab, it is saved when Ayuda is pressed.
        run("type Juan", "key escape", "press Ayuda");
        assertEquals("Pepe", npc.display.getName());
        run("key escape", "type Juan", "press Ayuda");
        assertEquals("Juan", npc.display.getName());
    }

    @Test
    void theHelpScreenPagesThroughItsTopics() {
        openEditor();
        run("press Ayuda");
        String first = shown();
        assertTrue(first.contains("[text] Usa la varita sobre un NPC para abrir su editor.") && first.contains("[text] Página 1 de 2"));
        // On the first page the Previous button is drawn disabled, so its line ends in off]
        // Anterior.
        assertTrue(first.contains("off] Anterior"));
        assertPanelOnTop(0xE91B293B);
        run("press Siguiente");
        assertTrue(shown().contains("[text] El clonador copia un NPC con todos sus datos., [text] Página 2 de 2"));
        assertTrue(shown().contains("off] Siguiente"));
        // One step up returns to page 1, and a five-step scroll down stops at the last page
        // instead of running past it.
        run("scroll 200 120 1");
        assertTrue(shown().contains("[text] Página 1 de 2"));
        run("scroll 200 120 -5");
        assertTrue(shown().contains("[text] Página 2 de 2"));
        // Choosing a topic restarts paging at that topic's single page.
        run("press Combate");
        assertTrue(shown().contains("[text] Define vida, daño, alcance y el objetivo del NPC., [text] Página 1 de 1"));
        run("press Volver");
        assertTrue(shown().contains("[screen] GuiNpcDisplay"));
    }

    @Test
    void thePlusEditorAppliesAModelAndSavesAnAbilityThroughTheServer() {
        openEditor();
        // Pressing Forma once and Carrera twice gives form 1 and gait 2, the values checked on the
        // model extras below.
        run("press Modelos", "type minecraft:zombie", "press Forma", "press Carrera", "press Carrera",
                "press Aplicar", "tick 1");
        assertEquals("minecraft:zombie", npc.modelData.getEntityName().toString());
        assertEquals(1, npc.modelData.extra.getInt("PibeWolfForm"));
        assertEquals(2, npc.modelData.extra.getInt("PibeWolfGait"));
        assertEquals(1, count("[Dev action bar] CustomNPCs Plus: cambios guardados"));
        // The clicks at 350,165 and 200,192 focus the wait field and the command field; 40 ticks
        // lies inside the 20 to 72000 range the editor accepts.
        run("press En combate", "click 350 165", "type 40", "click 200 192", "type say ay {npc}", "press Guardar", "tick 1");
        // The En combate tab stores its ability under the hurt event.
        assertEquals("say ay {npc}", ability("hurt").getString("Command"));
        assertEquals(40, ability("hurt").getInt("Cooldown"));
        assertEquals(2, count("[Dev action bar] CustomNPCs Plus: cambios guardados"));
        // Reopened, the editor shows what the NPC holds.
        run("press Volver al editor", "press Modelos");
        String again = shown();
        // Reopened, the editor reads the values back from the NPC: form 1 shows as humano and gait
        // 2 as 4 patas.
        assertTrue(again.contains("] minecraft:zombie") && again.contains("] Forma: humano") && again.contains("] Carrera: 4 patas"), again);
        run("press En combate");
        assertTrue(shown().contains("] 40, [field 9,182 410x20] say ay {npc}"));
    }

    @Test
    void thePlusEditorRefusesAWaitOutOfRangeAndTheServerReportsAnUnknownModel() {
        openEditor();
        // A wait of 19 is one below the minimum, so the client shows the range hint and sends
        // nothing.
        run("press Modelos", "click 350 165", "type 19", "click 200 192", "type say no", "press Guardar", "tick 1");
        assertTrue(shown().contains("[text] Espera: de 20 a 72000 ticks (20 ticks = 1 segundo)."));
        // 72001 is one over the maximum and veinte is not a number; neither save reaches the NPC,
        // whose abilities stay empty.
        run("click 350 165", "type 72001", "press Guardar", "click 350 165", "type veinte", "press Guardar", "tick 1");
        assertTrue(npc.modelData.extra.getCompound("PibeAbilities").isEmpty());
        // An unknown entity id is reported once by the server, and no save confirmation appears
        // anywhere in the log.
        run("type minecraft:nothing_here", "press Aplicar", "tick 1");
        assertEquals(1, count("[Dev] Entidad no instalada: minecraft:nothing_here"));
        assertTrue(output().stream().noneMatch(l -> l.contains("cambios guardados")));
        // A golem NPC carries no model data: its Plus editor only offers the way back.
        run("/summon customnpcs:customnpcgolem 2 64 3");
        // The summon's reply is the last log line; its final word identifies the golem, which use
        // then targets.
        run("use " + output().get(output().size() - 1).substring(output().get(output().size() - 1).lastIndexOf(' ') + 1), "press Modelos");
        String golem = shown();
        // Ending in "] Volver]" means the Volver button is the dump's last line, the closing
        // bracket coming from the list's toString.
        assertTrue(golem.contains("[text] Esta entidad no admite modelos externos.") && golem.endsWith("] Volver]"), golem);
    }

    @Test
    void theEntityPickerListsLivingIdsFiltersThemAndFillsTheModelField() {
        openEditor();
        run("press Modelos", "press Buscar entidad");
        String all = shown();
        assertTrue(all.contains("minecraft:zombie") && all.contains("minecraft:wolf"), all);
        // Players, custom NPC ids and item entities are not offered in the picker.
        assertFalse(all.contains("minecraft:player") || all.contains("customnpcs:") || all.contains("minecraft:item"), all);
        assertPanelOnTop(0xE620303F);
        run("type zom");
        String some = shown();
        // Typing filters the list, and each entry shows its translation key followed by its id.
        assertTrue(some.contains("] entity.minecraft.zombie · minecraft:zombie") && !some.contains("wolf"), some);
        run("press entity.minecraft.zombie");
        // Choosing an entry writes its id into the model field at 9,49.
        assertTrue(shown().contains("[field 9,49 285x20] minecraft:zombie"));
    }

    @Test
    void theModelAndTextureScreensClipThePreviewZoomItToFitAndWearTheBackdrop() {
        openEditor();
        // The server command sets the zombie model first, so the Model screen's preview has an
        // entity to fit.
        run("/npcplus model " + npc.getUUID() + " minecraft:zombie", "press Model");
        GuiGraphics model = Minecraft.getInstance().renderScreen();
        assertTrue(model.texts.stream().anyMatch(t -> t.text().equals("Entity: minecraft:zombie")));
        assertFitted(model, 145, 32, 405, 204);
        run("key escape", "use " + npc.getUUID(), "press Texture");
        GuiGraphics texture = Minecraft.getInstance().renderScreen();
        assertFitted(texture, 290, 25, 388, 167);
        // The translucent backdrop and the panel gradient replace the vanilla backdrop and the panel texture.
        assertTrue(texture.shapes.stream().noneMatch(s -> s.kind().startsWith("blit") || s.color() == 0xC0101010));
        assertTrue(texture.shapes.stream().anyMatch(s -> s.kind().equals("gradient") && s.color() == 0x180B1620));
        assertTrue(texture.shapes.stream().anyMatch(s -> s.kind().equals("gradient") && s.color() == 0xE6E6EDF2));
    }

    /** The screen's panel is the last backdrop drawn: nothing covers the whole screen after it. */
    private static void assertPanelOnTop(int panelColor) {
        List<GuiGraphics.Shape> shapes = Minecraft.getInstance().renderScreen().shapes;
        // The panel is found as the first shape in its colour; any shape after it anchored at 0,0
        // would be a full-screen layer covering it.
        int panel = shapes.indexOf(shapes.stream().filter(s -> s.color() == panelColor).findFirst().orElseThrow());
        assertTrue(shapes.subList(panel, shapes.size()).stream().noneMatch(s -> s.x1() == 0 && s.y1() == 0), shapes::toString);
    }

    /** The NPC is drawn inside the clipped frame, feet 8 px above its bottom, smaller than the asked zoom 3. */
    private static void assertFitted(GuiGraphics g, int left, int top, int right, int bottom) {
        // Only the first scissor and the first entity shape are checked, so a screen with several
        // previews is judged by its first.
        GuiGraphics.Shape clip = g.shapes.stream().filter(s -> s.kind().equals("scissor")).findFirst().orElseThrow();
        GuiGraphics.Shape entity = g.shapes.stream().filter(s -> s.kind().startsWith("entity")).findFirst().orElseThrow();
        assertEquals(List.of(left, top, right, bottom), List.of(clip.x1(), clip.y1(), clip.x2(), clip.y2()));
        // For the Model screen's box this puts the entity's lower edge at 204 - 8 = 196.
        assertEquals(bottom - 8, entity.y2());
        // The top must leave the same 8 px margin, so a model too tall for the box fails here.
        assertTrue(entity.x1() >= left && entity.x2() <= right && entity.y1() >= top + 8, entity::toString);
    }
}
