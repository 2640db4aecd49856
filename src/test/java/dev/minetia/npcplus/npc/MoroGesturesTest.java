package dev.minetia.npcplus.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.minetia.npcplus.HostTest;

import host.Host;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class MoroGesturesTest extends HostTest {
    /** The greet gesture reaches Dev's client, which has the channel CampaignNetworking registers. */
    @Test
    void walkingUpToMoroAndTalkingSendsTheGesturesToTheClient() {
        run("tick 1", "console /cnpcplus npc spawn moro", "tick 200");
        Entity moro = Host.server().overworld().getEntity(
                dev.minetia.npcplus.story.CampaignSavedData.get(Host.server()).state().actor("moro").uuid());
        run("/tp " + moro.getX() + " " + moro.getY() + " " + (moro.getZ() + 2), "tick 10", "use " + moro.getUUID(), "tick 10");
        assertEquals(1, output().stream().filter(l -> l.startsWith("[Dev dialog] ")).count());
        assertEquals(1, output().stream().filter(l -> l.startsWith("[Dev client] npcplus:character_action")).count());
    }
}
