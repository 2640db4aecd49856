/*
 * Checks on the client that using a prisoner actor opens a screen with the dialog title and three
 * answer buttons, and that teleporting the player 20 blocks along X then closes it.
 */
package dev.minetia.npcplus.adventure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import java.util.List;

import host.Host;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** The companion dialog window a prisoner's CompanionDialogPayload opens on Dev's client. */
class CompanionWindowTest extends HostTest {
    @Test
    void thePrisonersWindowShowsTheTalkAndItsAnswersAndClosesWhenDevWalksAway() {
        RescueTest.prisonBuilt();
        run("use " + RescueTest.actor("manujake").getUUID(), "tick 2", "screen");
        assertTrue(output().containsAll(List.of("[screen] CompanionDialogScreen: ManuJake", "[text] Los que no volvieron · Las celdas",
                "[button 24,128 379x21] Reparar y abrir (2 hierro + 1 palanca)", "[button 24,152 379x21] ¿Qué haréis al salir?",
                "[button 24,177 379x21] Cerrar")));
        var dev = Host.player();
        // Moving 20 blocks on X alone puts the player past the 10-block range named in the
        // assertion message.
        run("/tp " + (dev.getX() + 20) + " " + dev.getY() + " " + dev.getZ(), "tick 2");
        assertEquals(null, Minecraft.getInstance().screen, "more than 10 blocks away");
    }
}
