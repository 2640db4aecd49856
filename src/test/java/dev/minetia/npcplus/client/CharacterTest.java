/*
 * Checks what the client render pass reports for campaign characters: each render command prints
 * one line per drawn entity with name, model, texture and current animation clip, and the tests
 * read those lines after driving the entity into states such as greeting, hurt, swinging, walking
 * or sitting. Characters come either from spawning a campaign actor or from tagging a plain custom
 * NPC's model extras with a campaign character key. The npcplus.mods system property chooses which
 * optional mods count as installed and is cleared afterwards so later tests see the default.
 */
package dev.minetia.npcplus.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;
import dev.minetia.npcplus.story.CampaignSavedData;

import java.util.List;

import host.Host;
import net.minecraft.world.entity.Entity;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;

class CharacterTest extends HostTest {
    private static List<String> render() {
        // Marking the log size before rendering keeps only the lines this frame printed.
        int mark = output().size();
        run("render");
        return output().subList(mark, output().size());
    }

    /** The frame's lines of the summoned NPCs (named customnpc), leaving out the campaign's own characters. */
    private static List<String> summoned() {
        return render().stream().filter(l -> l.startsWith("[render] customnpc")).toList();
    }

    @Test
    void moroIsDrawnWithHisModelAndPlaysHisGesturesWhenTalkedTo() {
        run("tick 1", "console /cnpcplus npc spawn moro", "tick 200");
        assertTrue(render().contains("[render] Moro · npcplus:geo/moro.geo.json · npcplus:textures/entity/moro.png · animation.moro.idle"));
        // Moro's entity is looked up through the campaign save's actor record, which holds his
        // UUID.
        Entity moro = Host.server().overworld().getEntity(CampaignSavedData.get(Host.server()).state().actor("moro").uuid());
        // Standing two blocks from Moro and waiting ten ticks before using him means the greet
        // clip shows one tick after the use.
        run("/tp " + moro.getX() + " " + moro.getY() + " " + (moro.getZ() + 2), "tick 10", "use " + moro.getUUID(), "tick 1");
        assertTrue(render().stream().anyMatch(l -> l.startsWith("[render] Moro · ") && l.endsWith("animation.moro.greet")));
        // Forty ticks later the greeting has run out and the idle clip is back.
        run("tick 40");
        assertTrue(render().stream().anyMatch(l -> l.startsWith("[render] Moro · ") && l.endsWith("animation.moro.idle")));
    }

    @Test
    void manuJakeIsHurtAndSwingsWhatHeHoldsAndEtapalotlNeedsItsModel() {
        EntityCustomNpc manu = summonNpc("0 64 4");
        EntityCustomNpc etapalotl = summonNpc("0 64 6");
        // Tagging the model extras with a character key is what makes these generic NPCs draw as
        // that character.
        manu.modelData.extra.putString("PibeCampaignCharacter", "manujake");
        etapalotl.modelData.extra.putString("PibeCampaignCharacter", "etapalotl_encuentro");
        run("/item replace entity " + manu.getUUID() + " weapon.mainhand with minecraft:mace", "tick 1");
        List<String> frame = summoned();
        // The frame holds exactly two summoned lines, Manu's model and his held mace; Etapalotl
        // contributes no line here.
        assertEquals(List.of("[render] customnpc · npcplus:geo/manujake.geo.json · npcplus:textures/entity/manujake.png · animation.manujake.idle",
                "[render] customnpc holds minecraft:mace (right)"), frame);
        run("hurt " + manu.getUUID(), "tick 1");
        assertTrue(summoned().get(0).endsWith("animation.manujake.hurt"));
        // Ten ticks pass after the hit before the swing flag is set straight on the entity and
        // read on the next tick.
        run("tick 10");
        manu.swinging = true;
        run("tick 1");
        assertTrue(summoned().get(0).endsWith("animation.manujake.mace_attack"));
        manu.swinging = false;
        // Ordering a move and waiting two ticks brings up the walk clip, printed with a speed
        // factor as x and two decimals.
        manu.getNavigation().moveTo(20, 64, 4, 1.0);
        run("tick 2");
        assertTrue(summoned().get(0).matches(".* · animation\\.manujake\\.walk x\\d\\.\\d\\d"), () -> summoned().toString());
        // With kingsandmonsters installed, Etapalotl is drawn with its ogre merchant model and bare clip names.
        System.setProperty("npcplus.mods", "kingsandmonsters");
        // The finally block clears the property even when the assertion fails, so other tests keep
        // the default mod set.
        try {
            run("tick 1");
            assertTrue(summoned().contains("[render] customnpc · kingsandmonsters:geo/ogre_merchant.geo.json · "
                    + "kingsandmonsters:textures/entity/ogre_merchant.png · idle"), () -> summoned().toString());
        } finally {
            System.clearProperty("npcplus.mods");
        }
    }

    @Test
    void bastianTheRestingGuardianSits() {
        run("tick 1", "/summon minecraft:villager 6 64 6", "/cnpcplus story set flag village_story_0_found true");
        // The four bounds give the found village a 40 by 40 box around the origin that contains
        // the villager summoned at 6,6.
        for (String bound : List.of("minx -20", "maxx 20", "minz -20", "maxz 20")) run("/cnpcplus story set variable village_story_0_" + bound);
        run("tick 400");
        // After 400 ticks Bastián is drawn with the golem model in his resting pose, body at y 1
        // and legs turned -90 degrees.
        assertTrue(render().contains("[render] Bastián · ModelNPCGolem body y=1 legs pitch=-90°"), () -> render().toString());
    }
}
