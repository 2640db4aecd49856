/*
 * Drives a host game through console-style commands to check the village characters: two plains
 * villages are placed near the player, the clock runs so the characters spawn, and the status
 * command's lines, the spawned actors, an errand's payment and damage immunity are asserted. The
 * second test kills the nearest villager before the second village is placed, so the first village
 * (z 360) is passed over and Lía turns up at the second one (z 440), where her errand is then
 * tried with too few materials.
 */
package dev.minetia.npcplus.adventure;

import static dev.minetia.npcplus.adventure.EtapalotlShopTest.printed;
import static dev.minetia.npcplus.adventure.FriendshipTest.press;
import static dev.minetia.npcplus.adventure.ManuJakeTest.held;
import static dev.minetia.npcplus.adventure.RescueTest.actor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import host.Host;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;
import noppes.npcs.entity.EntityNPCGolem;

import org.junit.jupiter.api.Test;

/** Village characters: discovery, spawn, talk and errands, no damage, /cnpcplus personajes estado. */
class VillageCharactersTest extends HostTest {
    @Test
    void charactersOfTwoVillagesSpawnOnceTalkAndTakeNoDamage() {
        run("console /cnpcplus story start", "/tp 400 65 400", "/place structure minecraft:village_plains 400 65 360",
                "/place structure minecraft:village_plains 400 65 440", "tick 1500", "/cnpcplus personajes estado");
        // Exactly four status lines must match, one per character, each standing on the surface at
        // Y 65; the pattern accepts any X and Z.
        assertEquals(4, output().stream().filter(l -> l.matches("\\[Dev\\] (Lía|Bastián|Bruno|Inés): X \\d+ Y 65 Z \\d+ · superficie")).count());
        assertTrue(actor("village_character_bastian") instanceof EntityNPCGolem);
        Entity lia = actor("village_character_lia");
        // Teleporting two blocks south of Lía puts the player within reach before use opens her
        // dialog, and two ticks let the dialog arrive.
        run("/tp " + lia.getX() + " 65 " + (lia.getZ() + 2), "use " + lia.getUUID(), "tick 2");
        press("¿Necesitas ayuda?", "Aceptar el encargo");
        // Six poppies meet the errand in full; the second test shows five being refused as 5 / 6.
        run("/give @s poppy 6");
        press("Entregar los materiales");
        assertEquals(3, held(Items.BREAD));
        assertEquals(20, Host.player().totalExperience);
        // A 1000-point hit followed by 100 ticks leaves her alive, which is how the test proves
        // characters take no damage.
        run("hurt " + lia.getUUID() + " 1000", "tick 100");
        assertTrue(lia.isAlive());
        int lias = 0;
        // Counting every overworld entity tagged lia checks that she was spawned once although two
        // villages were found.
        for (Entity e : Host.server().overworld().getAllEntities()) if (e.getPersistentData().getString("npcplus_village_character").equals("lia")) lias++;
        assertEquals(1, lias);
    }

    @Test
    void aVillageWithoutVillagersIsNotFoundAndErrandsWaitForTheMaterials() {
        run("console /cnpcplus story start", "/tp 400 65 400", "/place structure minecraft:village_plains 400 65 360",
                "/kill @n[type=minecraft:villager]", "/place structure minecraft:village_plains 400 65 440", "tick 1500", "/cnpcplus personajes estado");
        assertTrue(actor("village_character_lia").getZ() > 420);
        assertTrue(printed("[Dev] Bruno: pendiente de visitar una aldea habitada 2"));
        Entity lia = actor("village_character_lia");
        run("/tp " + lia.getX() + " 65 " + (lia.getZ() + 2), "use " + lia.getUUID(), "tick 2", "/give @s poppy 5");
        press("¿Necesitas ayuda?", "Aceptar el encargo", "Entregar los materiales");
        // One poppy short, the delivery is refused with the count shown and the five poppies stay
        // in the inventory.
        assertTrue(printed("text=Aún faltan materiales: 5 / 6."));
        assertEquals(5, held(Items.POPPY));
    }
}
