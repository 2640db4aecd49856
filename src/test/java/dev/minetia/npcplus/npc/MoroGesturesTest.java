/*
 * Checks that Moro's gestures reach Dev's client. Walking up to Moro sends one greet action, and
 * opening his dialog sends one talk action. The test spawns Moro, waits for MoroHome.FLAG, steps
 * two blocks from him, and counts character_action lines by their talk flag.
 */
package dev.minetia.npcplus.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.minetia.npcplus.HostTest;
import dev.minetia.npcplus.story.CampaignSavedData;
import dev.minetia.npcplus.story.CampaignState;

import host.Host;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class MoroGesturesTest extends HostTest {
    /** Walking up sends greet, opening Moro's dialog sends talk, to Dev's client, which has the channel CampaignNetworking registers. */
    @Test
    void walkingUpToMoroAndTalkingSendsTheGesturesToTheClient() {
        run("tick 1", "console /cnpcplus npc spawn moro");
        CampaignState state = CampaignSavedData.get(Host.server()).state();
        // The wait is at most 500 × 20 = 10 000 ticks and stops as soon as the home flag is set.
        for (int i = 0; i < 500 && !state.worldFlag(MoroHome.FLAG); i++) run("tick 20");
        Entity moro = Host.server().overworld().getEntity(state.actor("moro").uuid());
        // The use after 40 ticks opens the dialog a second time, and the assertions below allow
        // two dialog lines but only one talk=true.
        run("/tp " + moro.getX() + " " + moro.getY() + " " + (moro.getZ() + 2), "tick 10", "use " + moro.getUUID(), "tick 40",
                "use " + moro.getUUID());
        assertEquals(2, output().stream().filter(l -> l.startsWith("[Dev dialog] ")).count());
        assertEquals(1, output().stream().filter(l -> l.startsWith("[Dev client] npcplus:character_action") && l.endsWith("talk=false]")).count());
        assertEquals(1, output().stream().filter(l -> l.startsWith("[Dev client] npcplus:character_action") && l.endsWith("talk=true]")).count());
    }
}
