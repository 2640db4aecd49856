/*
 * Tests the recipe guide that takes over from the vanilla recipe book once learned: opening it
 * from Moro's book, searching with namespace and station words, showing a hovered slot's recipes
 * with key J, smithing and furnace details, and locking through the recipe_book_unlocked flag.
 * Clicks use the coordinates given in the class comment for the 427x240 GUI. Most tests start from
 * learnBook, which finishes the first quest and uses the reward book so the guide is open.
 */
package dev.minetia.npcplus.client.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The 427x240 GUI puts the inventory's recipe-book button at 229,98, its first hotbar slot at 133,179 and the guide's search box at 18,44. */
class RecipeGuideTest extends HostTest {
    private static List<String> screen() {
        int mark = output().size();
        run("screen");
        // The slice is copied so it stays readable after later commands add to the log.
        return List.copyOf(output().subList(mark, output().size()));
    }

    /** Finishes the reward quest (after the new-player wipe) and right-clicks the book Moro hands over. */
    private static void learnBook() {
        // Forty-one ticks wait out the new-player wipe; the bare use right-clicks the held book,
        // and two ticks let the guide open.
        run("tick 41", "/noppes quest finish Dev 710000", "use", "tick 2");
    }

    @Test
    void theBookOpensTheGuideWhoseSearchNarrowsItToARecipeAndItsIngredients() {
        learnBook();
        // Unfiltered, the guide lists six recipes on one page.
        assertTrue(screen().contains("[text] 1/1 · 6 recetas"), () -> screen().toString());
        // Chést still matching chest shows the search ignores case and accents, and the namespace
        // and station terms narrow the list to the single chest recipe at the crafting table.
        run("click 100 50", "type @MINECRAFT Chést TRABAJO");
        List<String> shown = screen();
        assertTrue(shown.containsAll(List.of("[text] 1/1 · 1 recetas", "[text] chest", "[text] Mesa de trabajo", "[text] • oak_planks")), shown::toString);
        run("key escape");
        // Escape closes the guide entirely instead of falling back to another screen.
        assertTrue(screen().contains("! No screen is open"));
    }

    @Test
    void keyJOverASlotShowsThatItemsRecipesOverTheInventory() {
        learnBook();
        // Moving to 140,185 hovers the first hotbar slot at 133,179, where the planks land, before
        // J is pressed.
        run("key escape", "/give Dev minecraft:oak_planks 2", "tick 1", "key E", "tick 1", "move 140 185", "key J");
        List<String> shown = screen();
        assertTrue(shown.containsAll(List.of("[screen] InventoryScreen: Crafting", "[text] Crafteos de oak_planks", "[text] 1/1 · 1 recetas")), shown::toString);
        run("key escape");
        assertFalse(screen().contains("[text] Recetario de Moro"));
    }

    @Test
    void theRecipeBookButtonOpensTheVanillaBookUntilTheGuideIsLearnedThenTheGuide() {
        run("tick 1", "/cnpcplus story pause", "tick 20", "key E", "tick 1", "click 239 107");
        assertTrue(screen().contains("[text] Recipe Book"));
        // Starting the story locks the guide: the open vanilla book is closed and the button
        // hidden until the flag is set.
        run("key escape", "/cnpcplus story start", "tick 20", "key E", "tick 1");
        List<String> locked = screen();
        assertFalse(locked.contains("[text] Recipe Book"), "the vanilla book closes while the guide is active");
        assertFalse(locked.stream().anyMatch(line -> line.startsWith("[button")), "the button hides while the guide is locked");
        // With recipe_book_unlocked set, the same button opens the guide.
        run("/cnpcplus story player Dev flag recipe_book_unlocked true", "tick 20", "click 239 107");
        assertTrue(screen().contains("[text] Conocimiento para tu aventura"), () -> screen().toString());
    }

    @Test
    void smithingRecipesShowTemplateBaseAndAdditionAndRecipeToastsStayHidden() {
        learnBook();
        // Hovering 200,117 shows the netherite upgrade's station, template and base; scrolling two
        // steps down brings the ingot into view.
        run("click 100 50", "type netherite", "move 200 117");
        assertTrue(screen().containsAll(List.of("[text] Mesa de herrería", "[text] netherite_upgrade_smithing_template",
                "[text] • diamond_chestplate")), () -> screen().toString());
        run("scroll 300 150 -2");
        assertTrue(screen().contains("[text] • netherite_ingot"), () -> screen().toString());
        // Opened again from the inventory, the trim's base slot (hovered) cycles through the armour it accepts as
        // the client's time goes on.
        run("key escape", "key E", "tick 1", "click 239 107", "click 100 50", "type trim", "move 226 117");
        boolean diamond = screen().contains("[text] diamond_chestplate");
        run("tick 25", "move 226 117");
        // Whatever the first read showed, 25 ticks later the hovered slot must show the opposite,
        // which proves it cycles.
        assertTrue(diamond != screen().contains("[text] diamond_chestplate"), () -> screen().toString());
        // Granting every recipe must raise no recipe toast on the HUD.
        run("/recipe give Dev *", "tick 1", "hud");
        assertFalse(output().contains("[hud] New Recipes Unlocked!"));
    }

    @Test
    void aLockedGuideIgnoresKeyJAndLockingAgainClosesTheOverlayAndHidesTheButton() {
        // Without the guide learned, J over the planks slot opens nothing.
        run("tick 41", "/give Dev minecraft:oak_planks 2", "tick 1", "key E", "tick 1", "move 140 185", "key J");
        assertFalse(screen().contains("[text] Recetario de Moro"));
        run("/cnpcplus story player Dev flag recipe_book_unlocked true", "tick 20", "click 239 107");
        assertTrue(screen().contains("[text] Conocimiento para tu aventura"));
        // Clearing the flag again closes the open guide and hides the button within 20 ticks.
        run("/cnpcplus story player Dev flag recipe_book_unlocked false", "tick 20");
        List<String> shown = screen();
        assertFalse(shown.contains("[text] Conocimiento para tu aventura") || shown.stream().anyMatch(line -> line.startsWith("[button")), shown::toString);
    }

    @Test
    void anItemNothingMakesShowsItsUsesAndTheFilterAndNamespaceNarrowTheList() {
        learnBook();
        run("click 369 218");
        assertTrue(screen().containsAll(List.of("[text] Crafteo", "[text] 1/1 · 3 recetas")));
        // An unknown namespace leaves no recipe and shows a message instead of an empty page.
        run("click 100 50", "type @otro");
        assertTrue(screen().containsAll(List.of("[text] 1/1 · 0 recetas", "[text] No hay recetas compatibles con")));
        // With no recipe making raw iron, J lists its uses: smelting in a furnace for 10 seconds
        // and 0.70 experience.
        run("key escape", "/give Dev minecraft:raw_iron", "tick 1", "key E", "tick 1", "move 140 185", "key J");
        List<String> shown = screen();
        assertTrue(shown.containsAll(List.of("[text] Usos de raw_iron", "[text] Horno", "[text] 10.0 s · 0.70 experiencia")), shown::toString);
    }
}
