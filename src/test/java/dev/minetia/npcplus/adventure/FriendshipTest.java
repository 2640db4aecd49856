/*
 * Tests an optional quest line with the actor keyed manujake. A dinner, unlocked by a story flag,
 * rewards a book and bread. A build quest, whose structure is placed next to the player, rewards
 * pie and experience. press clicks dialog buttons by label with two ticks after each, and
 * buildScarecrow stacks the blocks on the ground three blocks east. The second test shows three
 * things: the dinner is blocked without the flag, a build placed before accepting needs a
 * right-click review, and a build broken before the claim pays nothing.
 */
package dev.minetia.npcplus.adventure;

import static dev.minetia.npcplus.adventure.EtapalotlShopTest.arrivedBeside;
import static dev.minetia.npcplus.adventure.EtapalotlShopTest.printed;
import static dev.minetia.npcplus.adventure.ManuJakeTest.held;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import host.Host;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

/** ManuJake's "Un rato entre amigos": the dinner, the friendship commands and the scarecrow quest. */
class FriendshipTest extends HostTest {
    static void press(String... labels) {
        for (String label : labels) run("press " + label, "tick 2");
    }

    /** Builds the scarecrow (hay, three fences across X, carved pumpkin) three blocks east of Dev. */
    static void buildScarecrow() {
        int x = Host.player().blockPosition().getX() + 3, z = Host.player().blockPosition().getZ();
        // getHeight gives the first free Y above the surface, ignoring leaves, so the hay sits on
        // the ground, the fences one block above it and the pumpkin two above.
        int y = Host.server().overworld().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        run("place " + x + " " + y + " " + z + " minecraft:hay_block", "place " + (x - 1) + " " + (y + 1) + " " + z + " minecraft:oak_fence",
                "place " + x + " " + (y + 1) + " " + z + " minecraft:oak_fence", "place " + (x + 1) + " " + (y + 1) + " " + z + " minecraft:oak_fence",
                "place " + x + " " + (y + 2) + " " + z + " minecraft:carved_pumpkin", "tick 1");
    }

    @Test
    void dinnerOnceUnlockedAndTheScarecrowQuest() {
        Entity manu = arrivedBeside("manujake");
        int xp = Host.player().totalExperience;
        // The flag moro_relic_710100 is what opens the dinner. The second test leaves it unset and
        // gets the waiting message instead.
        run("console /cnpcplus story set flag moro_relic_710100 true", "use " + manu.getUUID(), "tick 2");
        press("Un rato entre amigos", "Celebrar la primera reliquia");
        assertTrue(printed("subtitle=La primera cena · 1/6"));
        press("Continuar", "Continuar", "Continuar", "Continuar", "Continuar", "Guardar este recuerdo");
        assertEquals(1, held(Items.WRITTEN_BOOK));
        assertEquals(3, held(Items.BREAD));
        press("Volver al refugio", "El espantamonstruos", "Aceptar el encargo");
        assertTrue(printed("subtitle=El espantamonstruos · El montaje"));
        buildScarecrow();
        assertTrue(printed("[Dev] Espantamonstruos revisado. Vuelve a ManuJake y cuéntale cómo quedó."));
        press("Ya lo he construido o revisado");
        assertEquals(2, held(Items.PUMPKIN_PIE));
        // The 55 experience is the total gained across everything done after xp was read,
        // including the dinner and the quest claim.
        assertEquals(55, Host.player().totalExperience - xp);
        run("/cnpcplus amistad estado");
        assertTrue(printed("Cena: recuerdo guardado. Espantamonstruos: encargo cobrado. Ejemplar del grupo: X "));
    }

    @Test
    void dinnerWaitsForTheCrownAndTheClaimForAReviewedStandingBuild() {
        Entity manu = arrivedBeside("manujake");
        run("/cnpcplus amistad estado", "/cnpcplus amistad cena");
        assertTrue(printed("Cena: espera a la corona. Espantamonstruos: sin aceptar"));
        assertTrue(printed("subtitle=Un rato entre amigos"));
        // Built before accepting: only a right-click on it reviews it.
        buildScarecrow();
        run("use " + manu.getUUID(), "tick 2");
        press("Un rato entre amigos", "El espantamonstruos", "Aceptar el encargo", "Ya lo he construido o revisado");
        assertTrue(printed("subtitle=Todavía falta una inspección"));
        int x = Host.player().blockPosition().getX() + 3, z = Host.player().blockPosition().getZ();
        // Subtracting one turns the first free Y back into the top block of the column, which is
        // the pumpkin buildScarecrow placed two above the ground.
        int top = Host.server().overworld().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        run("use " + x + " " + top + " " + z);
        assertTrue(printed("[Dev] Espantamonstruos revisado. Vuelve a ManuJake y cuéntale cómo quedó."));
        // Breaking the pumpkin after the review leaves the build incomplete, so the claim that
        // follows pays no pie.
        run("break " + x + " " + top + " " + z);
        press("Ver el montaje", "Ya lo he construido o revisado");
        assertEquals(0, held(Items.PUMPKIN_PIE));
        // At 20 blocks away, the dinner command asks the player to come closer instead of starting
        // the talk.
        run("/tp ~ ~ ~20", "/cnpcplus amistad cena");
        assertTrue(printed("[Dev] Acércate a ManuJake en el refugio para conversar."));
    }
}
