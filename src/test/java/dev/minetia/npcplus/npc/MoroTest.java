/*
 * Tests how the campaign keeps a single Moro and his house. It covers his placement in the house,
 * identity across a restart, the npc commands, and the settlement commands with their permission
 * checks. state reads the saved campaign, moros scans every overworld entity for Moro, and settle
 * ticks until a site exists with Moro inside it. inHouse compares Moro's position with the site's
 * box.
 */
package dev.minetia.npcplus.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import java.util.List;
import java.util.stream.StreamSupport;

import host.Host;
import host.Log;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class MoroTest extends HostTest {
    private static CampaignState state() {
        return CampaignSavedData.get(Host.server()).state();
    }

    private static List<Entity> moros() {
        // This scans every entity in the overworld, so it also catches duplicate Moros, not just
        // the one the state records.
        return StreamSupport.stream(Host.server().overworld().getAllEntities().spliterator(), false).filter(UniqueNpcManager::isMoro).toList();
    }

    /** Ticks (at most 30000) until the house stands and Moro is in it; the village works to a time budget per tick. */
    private static void settle() {
        run("/cnpcplus story start");
        // The loop runs at most 300 × 100 ticks and stops once a Moro exists, the site is set, and
        // the first Moro is inside.
        for (int i = 0; i < 300 && (moros().isEmpty() || state().settlement() == null || !inHouse(moros().getFirst())); i++) run("tick 100");
    }

    private static boolean inHouse(Entity moro) {
        CampaignState.Site s = state().settlement();
        // Strict bounds keep Moro off the wall ring: for x 10 and width 7, x must lie between 10
        // and 16; his feet must sit on y + 1.
        return moro.getX() > s.x() && moro.getX() < s.x() + s.width() - 1 && moro.getZ() > s.z() && moro.getZ() < s.z() + s.depth() - 1
                && (int) moro.getY() == s.y() + 1;
    }

    @Test
    void moroAppearsInHisHouseAndIsTheSameAfterARestart() throws Exception {
        settle();
        Entity moro = moros().getFirst();
        assertEquals(1, moros().size());
        assertTrue(inHouse(moro));
        // The world restarts on the same folder, so the same UUID must come back as the only Moro.
        Host.start(world);
        run("tick 400");
        assertEquals(List.of(moro.getUUID()), moros().stream().map(Entity::getUUID).toList());
    }

    @Test
    void npcCommandsKeepOneMoroAndSendHimHome() {
        // Both commands fail before any house is placed, and each prints its reason once.
        run("/cnpcplus npc home moro", "/cnpcplus npc respawn moro");
        assertEquals(1, count("[Dev] La casa de Moro todavía no está colocada"));
        assertEquals(1, count("[Dev] Usa npc spawn moro para elegir la primera posición"));
        Entity adopted = summonNpc("2 64 2");
        run("/cnpcplus npc adopt moro " + adopted.getUUID());
        settle();
        // The adopted NPC is kept as the one Moro and moved into the house once it stands.
        assertEquals(List.of(adopted), moros());
        assertTrue(inHouse(adopted));
        adopted.teleportTo(0.5, 65, 0.5);
        // The teleport sends the adopted NPC away, and home and spawn must both bring it back
        // inside.
        run("/cnpcplus npc home moro", "/cnpcplus npc spawn moro");
        assertTrue(inHouse(adopted));
        run("/cnpcplus npc respawn moro");
        // respawn removes the adopted NPC, and a new one takes its place, so there is still only
        // one.
        assertFalse(adopted.isAlive());
        assertEquals(1, moros().size());
        Entity other = summonNpc("4 64 4");
        run("/cnpcplus npc adopt moro " + other.getUUID());
        assertEquals(1, count("[Dev] Ya hay un Moro registrado"));
    }

    @Test
    void settlementCommandsAreForOpsAndRetryRestartsTheSearch() {
        // The flag and the search index are set first, so retry visibly clears them back to false
        // and 0.
        run("/cnpcplus story set flag asentamiento_sin_terreno true", "/cnpcplus story set variable settlement_search_index 7",
                "/cnpcplus settlement retry");
        assertFalse(state().worldFlag("asentamiento_sin_terreno"));
        assertEquals(0, state().worldVariable("settlement_search_index"));
        settle();
        CampaignState.Site site = state().settlement();
        CampaignState.Actor moro = state().actor("moro");
        // The centre uses integer division, so with x 10 and width 7 it prints X=13.
        String house = "[Dev] Casa de Moro · minecraft:overworld · colocada\nCentro del terreno: X=" + (site.x() + site.width() / 2)
                + " Z=" + (site.z() + site.depth() / 2) + " · Base de la construcción: [" + site.x() + " " + site.y() + " " + site.z() + "]";
        run("/cnpcplus settlement locate", "/cnpcplus npc locate moro", "/cnpcplus settlement status");
        assertEquals(1, count(house));
        assertEquals(1, output().stream().filter(l -> l.startsWith("[Dev] Casa · " + site.x() + " " + site.y() + " " + site.z() + " · estructuras colocadas: ")).count());
        // Moro's saved position is floored for display, so −0.5 prints as −1.
        assertEquals(1, count("[Dev] Moro · minecraft:overworld · " + (int) Math.floor(moro.x()) + " " + (int) Math.floor(moro.y()) + " "
                + (int) Math.floor(moro.z()) + " · cargado"));
        // Clearing the log keeps the list below to the lines from the non-operator run.
        Log.clear();
        // /cnpcplus locate moro is open to every player; settlement status is for operators.
        run("console /deop Dev", "/cnpcplus locate moro", "/cnpcplus settlement status");
        // The public locate command prints the same house line, and only status is refused.
        assertEquals(List.of(house, "[Dev] Incorrect argument for command"), output().stream().filter(l -> l.startsWith("[Dev]")).toList());
    }
}
