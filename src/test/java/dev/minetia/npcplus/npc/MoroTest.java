package dev.minetia.npcplus.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import java.util.List;
import java.util.stream.StreamSupport;

import host.Host;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class MoroTest extends HostTest {
    private static CampaignState state() {
        return CampaignSavedData.get(Host.server()).state();
    }

    private static List<Entity> moros() {
        return StreamSupport.stream(Host.server().overworld().getAllEntities().spliterator(), false).filter(UniqueNpcManager::isMoro).toList();
    }

    private static boolean inHouse(Entity moro) {
        CampaignState.Site s = state().settlement();
        return moro.getX() > s.x() && moro.getX() < s.x() + s.width() - 1 && moro.getZ() > s.z() && moro.getZ() < s.z() + s.depth() - 1
                && (int) moro.getY() == s.y() + 1;
    }

    @Test
    void moroAppearsInHisHouseAndIsTheSameAfterARestart() throws Exception {
        run("/cnpcplus story start", "tick 3000");
        Entity moro = moros().getFirst();
        assertEquals(1, moros().size());
        assertTrue(inHouse(moro));
        Host.start(world);
        run("tick 400");
        assertEquals(List.of(moro.getUUID()), moros().stream().map(Entity::getUUID).toList());
    }

    @Test
    void npcCommandsKeepOneMoroAndSendHimHome() {
        run("/cnpcplus npc home moro", "/cnpcplus npc respawn moro");
        assertEquals(1, count("[Dev] La casa de Moro todavía no está colocada"));
        assertEquals(1, count("[Dev] Usa npc spawn moro para elegir la primera posición"));
        run("/cnpcplus story start", "tick 3000");
        Entity first = moros().getFirst();
        first.teleportTo(0.5, 65, 0.5);
        run("/cnpcplus npc home moro", "/cnpcplus npc spawn moro");
        assertTrue(inHouse(first));
        run("/cnpcplus npc respawn moro");
        assertFalse(first.isAlive());
        assertNotEquals(first.getUUID(), moros().getFirst().getUUID());
        assertEquals(1, moros().size());
        Entity other = summonNpc("2 64 2");
        run("/cnpcplus npc adopt moro " + other.getUUID());
        assertEquals(1, count("[Dev] Ya hay un Moro registrado"));
    }

    @Test
    void settlementCommandsAreForOpsAndRetryRestartsTheSearch() {
        run("/cnpcplus story set flag asentamiento_sin_terreno true", "/cnpcplus story set variable settlement_search_index 7",
                "/cnpcplus settlement retry");
        assertFalse(state().worldFlag("asentamiento_sin_terreno"));
        assertEquals(0, state().worldVariable("settlement_search_index"));
        run("console /deop Dev", "/cnpcplus locate moro", "/cnpcplus settlement status");
        assertEquals(List.of("[Dev] Incorrect argument for command"), output().stream().filter(l -> l.startsWith("[Dev]")).toList());
    }
}
