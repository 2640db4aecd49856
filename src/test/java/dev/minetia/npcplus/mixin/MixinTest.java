/*
 * Tests how the mod's changes to CustomNPCs behave when commands run against a summoned NPC. They
 * check that ability data stored in the model's extra tag survives a model swap. They check that
 * the model entity copies the NPC's position, yaw and health. They also check that successful
 * /npcplus commands print nothing to the player, while failing ones still report.
 */
package dev.minetia.npcplus.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.HostTest;

import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;

class MixinTest extends HostTest {
    @Test
    void abilitiesSurviveAModelChange() {
        EntityCustomNpc npc = summonNpc("0 64 3");
        run("/npcplus ability " + npc.getUUID() + " timer 40 say hola",
                "/npcplus model " + npc.getUUID() + " minecraft:zombie");
        // The ability is stored under modelData.extra as PibeAbilities → timer → Command, so the
        // model change must keep that tag.
        assertEquals("say hola", npc.modelData.extra.getCompound("PibeAbilities").getCompound("timer").getString("Command"));
        assertTrue(npc.modelData.extra.getBoolean("PibeNative"));
    }

    @Test
    void modelEntityMirrorsTheNpc() {
        EntityCustomNpc npc = summonNpc("4 64 7");
        // Hurting the NPC by 5 should leave the model at 15 health, mirroring the NPC.
        run("/npcplus model " + npc.getUUID() + " minecraft:zombie", "hurt " + npc.getUUID() + " 5");
        // The yaw is set after the model exists, so the check shows the mirroring happens when
        // getEntity is called.
        npc.setYRot(90.0F);
        LivingEntity model = npc.modelData.getEntity(npc);
        assertEquals(npc.position(), model.position());
        assertEquals(90.0F, model.getYRot());
        assertEquals(15.0F, model.getHealth());
    }

    @Test
    void commandSuccessesAreSilentAndFailuresAreNot() {
        EntityCustomNpc npc = summonNpc("0 64 3");
        run("/npcplus model " + npc.getUUID() + " minecraft:zombie",
                "/npcplus ability " + npc.getUUID() + " timer 40 say hola");
        // Any "[Dev]" line here would mean a successful command printed feedback.
        assertTrue(output().stream().noneMatch(l -> l.startsWith("[Dev]")), output().toString());
        // "sleep" is not a known event, so exactly one error line is expected.
        run("/npcplus ability " + npc.getUUID() + " sleep 40 say hola");
        assertEquals(1, count("[Dev] Evento desconocido"));
    }
}
