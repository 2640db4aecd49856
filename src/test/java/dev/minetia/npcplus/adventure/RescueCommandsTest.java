/*
 * Tests the rescue commands against the campaign's saved state. Several tests set npcplus.mods to
 * change which other mods count as present, and clear it in finally so later tests see the
 * default. The tests cover the settlement status with and without templates, the fortress liquid
 * check, resuming the prison search, the coordinate, locate and teleport commands, and the manual
 * mode flag. They also cover rescue dialogs that hand over a named map and a one-time experience
 * reward.
 */
package dev.minetia.npcplus.adventure;

import static dev.minetia.npcplus.adventure.RescueTest.actor;
import static dev.minetia.npcplus.adventure.RescueTest.origin;
import static dev.minetia.npcplus.adventure.RescueTest.prisonBuilt;
import static dev.minetia.npcplus.adventure.RescueTest.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import noppes.npcs.controllers.DialogController;

import org.junit.jupiter.api.Test;

/** The ogre settlement, the rescue commands and Moro's rescue dialogs, reward and map. */
class RescueCommandsTest extends HostTest {
    private static boolean said(String start) {
        // This matches by prefix on lines sent to the player, unlike printed, which accepts the
        // text anywhere in a line.
        return output().stream().anyMatch(l -> l.startsWith("[Dev] " + start));
    }

    @Test
    void settlementReportsTheMissingTemplatesOrIsBuiltFromThem() {
        prisonBuilt();
        run("/etapalotl asentamiento");
        // Only the last output line is checked, so the settlement status must be the final thing
        // printed. Without the template mods no guard is counted as defeated.
        assertTrue(output().get(output().size() - 1).contains("Falta una plantilla de Kings and Monsters"));
        assertEquals(0, state().worldVariable("rescue_guards_defeated"));
    }

    @Test
    void corralCellsAndSettlementAreBuiltFromOtherModsTemplates() {
        System.setProperty("npcplus.mods", "kingsandmonsters,irons_spellbooks");
        try {
            prisonBuilt();
            assertTrue(state().worldFlag("prison_outpost_built"));
            assertTrue(state().worldFlag("prison_reuses_irons"));
            run("tick 3000", "/etapalotl asentamiento");
            String status = output().get(output().size() - 1);
            // After 3000 ticks the status must report between 1 and 6 of 6 parts and no missing
            // template. The line itself is passed as the failure message.
            assertTrue(status.matches("\\[Dev\\] Asentamiento ogro: [1-6]/6 .*") && !status.contains("Falta una plantilla"), status);
        } finally {
            System.clearProperty("npcplus.mods");
        }
    }

    @Test
    void fortressReportsLiquidOnlyWhileItBlocksTheBuild() {
        System.setProperty("npcplus.mods", "kingsandmonsters");
        try {
            // Released before the prison was built: an old world, whose fortress districts are still built.
            run("console /cnpcplus story start");
            while (!state().worldFlag("prison_site_selected")) run("tick 1");
            run("/cnpcplus story set flag prison_friends_released true");
            while (state().worldVariable("mission_site_rescue_district_0_y") == 0) run("tick 1");
            long x = state().worldVariable("mission_site_rescue_district_0_x"), y = state().worldVariable("mission_site_rescue_district_0_y"),
                    z = state().worldVariable("mission_site_rescue_district_0_z"), part = state().worldVariable("rescue_district_0_cursor") + 500;
            // The cursor plus 500 is split as a linear index with 34 columns along X and 884 cells
            // per Y layer. For part 1000: X +14 (1000 mod 34), Z +3 (116 div 34), Y +1 (1000 div
            // 884).
            String at = (x + part % 34) + " " + (y + part / 884) + " " + (z + part % 884 / 34);
            run("place " + at + " minecraft:water", "tick 40", "/etapalotl fortaleza");
            assertTrue(output().get(output().size() - 1).contains("Hay líquido en la obra"));
            // Removing the water and waiting another 40 ticks must clear the liquid report.
            run("break " + at, "tick 40", "/etapalotl fortaleza");
            assertFalse(output().get(output().size() - 1).contains("Hay líquido en la obra"));
        } finally {
            System.clearProperty("npcplus.mods");
        }
    }

    @Test
    void generarResumesAnExhaustedSearchAtOnce() {
        // prison_candidate is set to 192 right after the start. After 300 ticks no prison exists,
        // and /etapalotl generar must finish one within another 300.
        run("console /cnpcplus story start", "tick 1", "console /cnpcplus story set variable prison_candidate 192", "tick 300");
        assertFalse(state().worldFlag("prison_built"));
        run("/etapalotl generar", "tick 300");
        assertTrue(state().worldFlag("prison_built"));
    }

    @Test
    void rescueCommandsReportAndTeleport() {
        run("tick 1", "/etapalotl coordenadas");
        // Before any prison exists, the coordinates command says there is no finished location
        // yet.
        assertTrue(said("Todavía no existe una ubicación terminada. "));
        run("/etapalotl generar");
        prisonBuilt();
        // The rescue point is 8 blocks east and 1 up from the prison origin, and three different
        // commands must each print the same coordinates line.
        BlockPos at = origin().offset(8, 1, 0);
        String coordinates = "Rescate de ManuJake y Etapalotl · minecraft:overworld · X " + at.getX() + " Y " + at.getY() + " Z " + at.getZ();
        run("/etapalotl coordenadas", "/manujake coordenadas", "/cnpcplus locate rescate");
        assertEquals(3, output().stream().filter(l -> l.startsWith("[Dev] " + coordinates)).count());
        run("/tp 0 65 0", "/cnpcplus tp rescate");
        // The teleport is checked to land within 12 blocks of the rescue point, not on it exactly.
        assertTrue(Host.player().distanceToSqr(at.getX(), at.getY(), at.getZ()) < 12 * 12);
        run("/etapalotl pista", "/etapalotl fortaleza", "/etapalotl mapa", "/tp 0 65 0", "/manujake tp");
        assertTrue(said("Moro: "));
        assertTrue(said("Asentamiento ogro"));
        assertTrue(Host.player().getInventory().contains(s -> s.is(Items.FILLED_MAP)));
        assertTrue(Host.player().distanceToSqr(at.getX(), at.getY(), at.getZ()) < 12 * 12);
        run("/etapalotl modo_manual");
        assertTrue(state().worldFlag("adventure_manual"));
        run("/etapalotl modo_auto");
        assertTrue(!state().worldFlag("adventure_manual"));
        // The rescue's place is for operators; /cnpcplus locate itself stays open (locate moro).
        run("console /deop Dev", "/cnpcplus locate rescate");
        // After the deop, the rescue target of locate is refused with the generic argument error
        // as the last line printed.
        assertEquals("[Dev] Incorrect argument for command", output().get(output().size() - 1));
    }

    @Test
    void rescueDialogsAreRewrittenPerPlayerAndTheRewardIsClaimedOnce() {
        prisonBuilt();
        assertTrue(DialogController.instance.dialogs.containsKey(RescueStory.LEAD));
        run("/noppes dialog show Dev 710091");
        // Dialog 710091, shown before the prerequisite quests, gives the preparation text, so its
        // content depends on this player's progress.
        assertTrue(output().contains("[Dev dialog] Los que no volvieron: Antes de buscar a los viajeros, prepara tus herramientas y completa la protección de hierro que te he pedido."));
        // Starting and finishing quests 710000 and 710001 moves the player forward, so dialog
        // 710092, shown next to the moro actor, hands over the named filled map.
        run("/noppes quest start Dev 710000", "/noppes quest finish Dev 710000", "/noppes quest start Dev 710001", "/noppes quest finish Dev 710001");
        Entity moro = actor("moro");
        run("/tp " + moro.getX() + " " + moro.getY() + " " + (moro.getZ() + 2), "/noppes dialog show Dev 710092");
        ItemStack map = ItemStack.EMPTY;
        for (ItemStack stack : Host.player().getInventory().items) if (stack.is(Items.FILLED_MAP)) map = stack;
        assertEquals("Moro · Los que no volvieron", map.get(DataComponents.CUSTOM_NAME).getString());
        run("/cnpcplus story set flag prison_friends_released true", "/cnpcplus story player Dev flag rescue_prisoners_met true");
        int xp = Host.player().totalExperience;
        // Dialog 710093 is shown twice but must add 120 experience only once, and the claim is
        // recorded as a flag on the player.
        run("/noppes dialog show Dev 710093", "/noppes dialog show Dev 710093");
        assertEquals(xp + 120, Host.player().totalExperience);
        assertTrue(state().player(Host.player().getUUID()).flag("rescue_reward_claimed"));
    }
}
