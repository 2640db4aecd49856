package dev.minetia.npcplus.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.minetia.npcplus.HostTest;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import host.Host;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class MoroGesturesTest extends HostTest {
    /** The greet and talk gestures go only to clients with the channel; until it is registered none is sent. */
    @Test
    void walkingUpToMoroAndTalkingSendsNothingToAClientWithoutTheChannel() {
        run("tick 1", "console /cnpcplus npc spawn moro");
        CampaignState state = CampaignSavedData.get(Host.server()).state();
        for (int i = 0; i < 500 && !state.worldFlag(MoroHome.FLAG); i++) run("tick 20");
        Entity moro = Host.server().overworld().getEntity(state.actor("moro").uuid());
        run("/tp " + moro.getX() + " " + moro.getY() + " " + (moro.getZ() + 2), "tick 10", "use " + moro.getUUID(), "tick 10");
        assertEquals(1, output().stream().filter(l -> l.startsWith("[Dev dialog] ")).count());
        assertEquals(0, output().stream().filter(l -> l.contains("character_action")).count());
    }
}
