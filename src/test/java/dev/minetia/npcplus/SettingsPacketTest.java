/*
 * Tests the settings packet sent from the client. In one test, two packets for a nearby NPC set
 * its model entity, two extra integers and a "hurt" ability entry, and a packet naming an unknown
 * entity is reported back. In the other, a packet for a distant NPC and a packet sent after the
 * player loses operator status both leave the model entity null, and no save message is printed.
 */
package dev.minetia.npcplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;

class SettingsPacketTest extends HostTest {
    @Test
    void packetFromAnOperatorNearbyAppliesModelAndAbility() {
        EntityCustomNpc npc = summonNpc("0 64 30");
        PacketDistributor.sendToServer(new SettingsPacket(npc.getUUID(), 0, "minecraft:zombie", 2, 1, ""));
        PacketDistributor.sendToServer(new SettingsPacket(npc.getUUID(), 1, "hurt", 5, 0, "/say ay"));
        run("tick 1");
        assertEquals(ResourceLocation.parse("minecraft:zombie"), npc.modelData.getEntityName());
        assertEquals(2, npc.modelData.extra.getInt("PibeWolfForm"));
        assertEquals(1, npc.modelData.extra.getInt("PibeWolfGait"));
        // The second packet carries the command "/say ay" and the number 5, yet the stored Command
        // lacks the leading slash and the stored Cooldown is 20.
        var hurt = npc.modelData.extra.getCompound("PibeAbilities").getCompound("hurt");
        assertEquals("say ay", hurt.getString("Command"));
        assertEquals(20, hurt.getInt("Cooldown"));
        // Each of the two accepted packets is expected to print one save message, hence a count of
        // 2.
        assertEquals(2, count("[Dev action bar] CustomNPCs Plus: cambios guardados"));

        PacketDistributor.sendToServer(new SettingsPacket(npc.getUUID(), 0, "minecraft:nothing_here", 0, 0, ""));
        run("tick 1");
        assertEquals(1, count("[Dev] Entidad no instalada: minecraft:nothing_here"));
    }

    @Test
    void packetFromFarAwayOrFromANonOperatorChangesNothing() {
        EntityCustomNpc far = summonNpc("0 64 70");
        EntityCustomNpc near = summonNpc("0 64 3");
        PacketDistributor.sendToServer(new SettingsPacket(far.getUUID(), 0, "minecraft:zombie", 0, 0, ""));
        // The deop comes between the two packets, so the far NPC is tested on distance alone while
        // the player is still an operator, and the near NPC is tested on the missing permission
        // alone.
        run("console /deop Dev");
        PacketDistributor.sendToServer(new SettingsPacket(near.getUUID(), 0, "minecraft:zombie", 0, 0, ""));
        run("tick 1");
        assertNull(far.modelData.getEntityName());
        assertNull(near.modelData.getEntityName());
        assertTrue(output().stream().noneMatch(l -> l.contains("cambios guardados")));
    }
}
