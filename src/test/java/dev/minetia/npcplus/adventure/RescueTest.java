/*
 * Tests the rescue adventure from the campaign's start and supplies helpers the other adventure
 * tests build on. state reads the campaign saved data, origin builds the prison origin from three
 * world variables, and actor finds a campaign actor in the overworld by its stored UUID.
 * prisonBuilt starts the campaign and teleports the player to the prison, and clearGuards keeps
 * hurting tagged guards. The tests check the prison layout, the required order of meeting, parts
 * and guards, the actors' walk home, the prisoner dialog and the guard count.
 */
package dev.minetia.npcplus.adventure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import host.Host;
import host.Log;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The rescue adventure from the campaign's start: prison, prisoners and release, dialogs, guards. */
class RescueTest extends HostTest {
    static CampaignState state() {
        return CampaignSavedData.get(Host.server()).state();
    }

    static BlockPos origin() {
        // The world variables are cast to int to build the block position.
        return new BlockPos((int) state().worldVariable("prison_x"), (int) state().worldVariable("prison_y"), (int) state().worldVariable("prison_z"));
    }

    static Entity actor(String key) {
        // getEntity returns null when no entity with that UUID is loaded in the overworld, so
        // callers need the actor's area loaded.
        return Host.server().overworld().getEntity(state().actor(key).uuid());
    }

    /** The campaign starts, Moro's house stands and the prison is built; Dev goes there. */
    static void prisonBuilt() {
        // The 600 ticks give the campaign time to raise the house and the prison before /etapalotl
        // tp. Another 40 ticks pass before any actor is looked up.
        run("console /cnpcplus story start", "tick 600", "/etapalotl tp", "tick 40");
    }

    static void clearGuards() {
        // Sixty passes of 20 ticks each, about 1200 ticks in all, so guards that appear later or
        // survive a hit are hurt again. Every living tagged guard takes 1000 damage per pass.
        for (int pass = 0; pass < 60; pass++) {
            for (Entity e : Host.server().overworld().getAllEntities())
                if (e.getTags().contains("npcplus_rescue_guard") && e.isAlive()) run("hurt " + e.getUUID() + " 1000");
            run("tick 20");
        }
    }

    @Test
    void prisonIsBuiltOnceTheHouseStands() {
        prisonBuilt();
        assertTrue(state().worldFlag("prison_built"));
        BlockPos o = origin();
        run("/etapalotl ubicacion");
        assertTrue(output().contains("[Dev] Prisión: " + o.getX() + ", " + o.getY() + ", " + o.getZ() + ". ManuJake y Etapalotl aparecen cuando se carga esta zona."));
        assertTrue(Host.server().overworld().getBlockState(o.offset(8, 2, -1)).is(Blocks.LEVER));
        // The front pillar behind the lever is the chiseled one.
        assertTrue(Host.server().overworld().getBlockState(o.offset(8, 2, 0)).is(Blocks.CHISELED_STONE_BRICKS));
    }

    @Test
    void prisonersAreReleasedAfterTheRepairAndWalkHome() {
        prisonBuilt();
        Entity etapalotl = actor("etapalotl"), manu = actor("manujake");
        assertEquals(origin().offset(12, 1, 5), etapalotl.blockPosition());
        assertTrue(output().contains("[Dev packet] title Etapalotl"));
        // The repair attempt with guards still alive is refused with a warning about them. Only
        // after clearGuards does the release go through.
        run("/give Dev iron_ingot 2", "/give Dev lever 1", "use " + manu.getUUID(), "tick 2", "press Reparar y abrir (2 hierro + 1 palanca)", "tick 2");
        assertTrue(output().contains("[Dev] Etapalotl: ¡Los guardias nos están vigilando! Derrótalos o aléjalos de las celdas antes de reparar el cierre."));
        clearGuards();
        run("/etapalotl liberar");
        assertTrue(state().worldFlag("prison_friends_released"));
        // After the release the cell block at offset 4,1,3 is air and the first slot is empty, so
        // the iron and lever were used up.
        assertTrue(Host.server().overworld().getBlockState(origin().offset(4, 1, 3)).isAir());
        assertEquals(0, Host.player().getInventory().items[0].getCount());
        run("tick 400");
        assertTrue(output().contains("[Dev] ManuJake y Etapalotl han llegado al refugio de Moro."));
        assertTrue(state().worldFlag("prison_friends_arrived"));
        // Ending within 40 blocks of the moro actor after 400 ticks counts as arriving home.
        assertTrue(manu.distanceToSqr(actor("moro")) < 40 * 40);
    }

    @Test
    void actorsWalkedNearTheRefugeAreNotSnappedWhileWatched() {
        prisonBuilt();
        clearGuards();
        Entity manu = actor("manujake"), etapalotl = actor("etapalotl");
        run("/give Dev iron_ingot 2", "/give Dev lever 1", "use " + manu.getUUID(), "tick 2", "/etapalotl liberar");
        double manuStep = 0, etapalotlStep = 0;
        // Each tick the player is teleported 3 blocks along Z from the walking actor so both
        // actors stay watched. The step sizes from the tick the arrival flag is set must be under
        // one block, meaning no jump to the destination.
        while (!state().worldFlag("prison_friends_arrived")) {
            double mx = manu.getX(), mz = manu.getZ(), ex = etapalotl.getX(), ez = etapalotl.getZ();
            run("/tp " + manu.getX() + " " + manu.getY() + " " + (manu.getZ() + 3), "tick 1");
            manuStep = Math.hypot(manu.getX() - mx, manu.getZ() - mz);
            etapalotlStep = Math.hypot(etapalotl.getX() - ex, etapalotl.getZ() - ez);
        }
        assertTrue(manuStep < 1 && etapalotlStep < 1, manuStep + " " + etapalotlStep);
    }

    @Test
    void repairNeedsTheMeetingThenTheParts() {
        prisonBuilt();
        clearGuards();
        // Without a meeting, the release asks the player to talk first. After a meeting but
        // without iron and lever, it lists the parts, and nothing is released either way.
        run("/etapalotl liberar");
        assertTrue(output().contains("[Dev] Habla primero con ManuJake o Etapalotl para entender el mecanismo."));
        run("use " + actor("manujake").getUUID(), "tick 2", "/etapalotl liberar");
        assertTrue(output().contains("[Dev] El mecanismo necesita 2 lingotes de hierro y 1 palanca. Los materiales sólo se consumen al repararlo."));
        assertFalse(state().worldFlag("prison_friends_released"));
    }

    @Test
    void talkingToAPrisonerSendsTheDialogAndAnAnswerRunsIt() {
        prisonBuilt();
        run("use " + actor("manujake").getUUID(), "tick 2");
        assertTrue(output().stream().anyMatch(l -> l.startsWith("[Dev client] npcplus:companion_dialog") && l.contains("Los que no volvieron · Las celdas")));
        run("press ¿Qué haréis al salir?", "tick 2");
        assertTrue(output().stream().anyMatch(l -> l.startsWith("[Dev client] npcplus:companion_dialog") && l.contains("entityId=-1")));
        // Pressing an answer is what records the player's rescue_prisoners_met flag.
        assertTrue(state().player(Host.player().getUUID()).flag("rescue_prisoners_met"));
        BlockPos lever = origin().offset(8, 2, -1);
        // The log is cleared so that the next match can only come from using the lever, which must
        // open the same prisoner dialog.
        Log.clear();
        run("use " + lever.getX() + " " + lever.getY() + " " + lever.getZ(), "tick 2");
        assertTrue(output().stream().anyMatch(l -> l.startsWith("[Dev client] npcplus:companion_dialog") && l.contains("Los que no volvieron · Las celdas")));
    }

    @Test
    void guardsSpawnHuntAndCountTheirDead() {
        prisonBuilt();
        run("tick 100");
        Mob guard = null;
        // The loop keeps the last tagged entity it finds. After 100 ticks at least one guard must
        // exist, and 20 ticks later it targets the player.
        for (Entity e : Host.server().overworld().getAllEntities()) if (e.getTags().contains("npcplus_rescue_guard")) guard = (Mob) e;
        assertNotNull(guard);
        run("tick 20");
        assertEquals(Host.player(), guard.getTarget());
        // A 1000-damage hit kills the guard, which raises rescue_guards_defeated to 1 and makes
        // the fortress report show 1 of 54.
        run("hurt " + guard.getUUID() + " 1000", "tick 1", "/etapalotl fortaleza");
        assertEquals(1, state().worldVariable("rescue_guards_defeated"));
        assertTrue(output().stream().anyMatch(l -> l.contains("Defensores derrotados: 1/54")));
    }
}
