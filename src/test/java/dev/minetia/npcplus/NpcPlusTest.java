/*
 * Drives the /npcplus model and /npcplus ability commands through HostTest's console on a fresh
 * world for each test. It checks the NPC's modelData and extra tag, or counts exact output lines.
 * Lines prefixed "[Dev]" are what the console player sees, and counts of 1 show a message or
 * ability firing happened exactly once. The last test reads the recipe book from the item registry
 * without using the console.
 */
package dev.minetia.npcplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.minetia.npcplus.recipe.MoroRecipeBook;

import host.Host;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;

class NpcPlusTest extends HostTest {
    @Test
    void modelCommandSetsAndClearsTheNativeModel() {
        // Each test summons its own NPC, since HostTest starts a fresh world per test.
        EntityCustomNpc npc = summonNpc("0 64 3");
        run("/npcplus model " + npc.getUUID() + " minecraft:zombie");
        assertEquals(ResourceLocation.parse("minecraft:zombie"), npc.modelData.getEntityName());
        CompoundTag extra = npc.modelData.extra;
        assertTrue(extra.getBoolean("PibeNative"));
        assertTrue(npc.modelData.simpleRender);
        assertEquals(0, extra.getInt("PibeWolfForm"));
        assertTrue(extra.contains("PibeWolfGait"));
        // The last output line of /data get must name the native model's entity id.
        run("/data get entity " + npc.getUUID());
        assertTrue(output().get(output().size() - 1).contains("Entity:\"minecraft:zombie\""));

        // A quoted empty string clears the model and its native flags.
        run("/npcplus model " + npc.getUUID() + " \"\"");
        assertNull(npc.modelData.getEntityName());
        assertFalse(npc.modelData.extra.getBoolean("PibeNative"));
        assertFalse(npc.modelData.simpleRender);
    }

    @Test
    void modelCommandRejectsBadModelsTargetsAndNonOperators() {
        EntityCustomNpc npc = summonNpc("0 64 3");
        run("/npcplus model " + npc.getUUID() + " minecraft:nothing_here",
                "/npcplus model " + npc.getUUID() + " customnpcs:customnpc",
                "/npcplus model Dev minecraft:zombie");
        // Each bad input produces its own message exactly once; the third line names a player
        // instead of an NPC.
        assertEquals(1, count("[Dev] Entidad no instalada: minecraft:nothing_here"));
        assertEquals(1, count("[Dev] El modelo debe ser una entidad viviente externa."));
        assertEquals(1, count("[Dev] Selecciona un NPC de CustomNPCs"));
        assertNull(npc.modelData.getEntityName());

        // The deop line runs as the console; afterwards the same command from Dev leaves the model
        // unset.
        run("console /deop Dev", "/npcplus model " + npc.getUUID() + " minecraft:zombie");
        assertNull(npc.modelData.getEntityName());
    }

    @Test
    void abilityCommandStoresTheCommand() {
        EntityCustomNpc npc = summonNpc("0 64 3");
        run("/npcplus ability " + npc.getUUID() + " timer 40 /say hola {npc}");
        CompoundTag timer = npc.modelData.extra.getCompound("PibeAbilities").getCompound("timer");
        assertEquals("say hola {npc}", timer.getString("Command"));
        assertEquals(40, timer.getInt("Cooldown"));
    }

    @Test
    void abilityCommandRejectsUnknownEventsLongAndUnknownCommands() {
        EntityCustomNpc npc = summonNpc("0 64 3");
        // The second line's 1024-character command is rejected as invalid, and the third names a
        // command that does not exist.
        run("/npcplus ability " + npc.getUUID() + " sleep 40 say hola",
                "/npcplus ability " + npc.getUUID() + " timer 40 say " + "a".repeat(1024),
                "/npcplus ability " + npc.getUUID() + " timer 40 dance now");
        assertEquals(1, count("[Dev] Evento desconocido"));
        assertEquals(1, count("[Dev] Comando inválido"));
        assertEquals(1, count("[Dev] Comando no instalado: dance"));
        // No rejected line stores an ability.
        assertTrue(npc.modelData.extra.getCompound("PibeAbilities").isEmpty());
    }

    @Test
    void timerAbilityFiresOncePerCooldown() {
        EntityCustomNpc npc = summonNpc("0 64 3");
        // One hundred ticks at a 40-tick cooldown allow three firings.
        run("/npcplus ability " + npc.getUUID() + " timer 40 say hola {npc}", "tick 100");
        // {npc} expands to the NPC's UUID.
        assertEquals(3, count("[Dev] [customnpc] hola " + npc.getUUID()));
    }

    @Test
    void targetAbilitiesWaitForATargetWithoutSpendingTheCooldown() {
        EntityCustomNpc npc = summonNpc("0 64 3");
        String dev = Host.player().getUUID().toString();
        run("/npcplus ability " + npc.getUUID() + " timer 400 say tiempo {target}",
                "/npcplus ability " + npc.getUUID() + " combat 400 say lucha {target}", "tick 20");
        // With no target for 20 ticks, neither ability fires.
        assertTrue(output().stream().noneMatch(l -> l.contains("tiempo") || l.contains("lucha")));

        // Hurting gives the NPC Dev as its target; one tick later both fire once, so waiting did
        // not use up their 400-tick cooldowns.
        run("hurt " + npc.getUUID(), "tick 1");
        assertEquals(1, count("[Dev] [customnpc] tiempo " + dev));
        assertEquals(1, count("[Dev] [customnpc] lucha " + dev));
    }

    @Test
    void hurtInteractAndDeathAbilitiesFireOnTheirEvents() {
        EntityCustomNpc npc = summonNpc("0 64 3");
        String dev = Host.player().getUUID().toString();
        run("/npcplus ability " + npc.getUUID() + " hurt 20 say ay {target}",
                "/npcplus ability " + npc.getUUID() + " interact 20 say hola {target}",
                "/npcplus ability " + npc.getUUID() + " death 20 say adios {npc}");
        // use triggers the interact ability, hurt the hurt ability.
        run("hurt " + npc.getUUID(), "use " + npc.getUUID());
        assertEquals(1, count("[Dev] [customnpc] ay " + dev));
        assertEquals(1, count("[Dev] [customnpc] hola " + dev));

        // Killing the NPC triggers the death ability, which names the NPC.
        run("/kill " + npc.getUUID());
        assertEquals(1, count("[Dev] [customnpc] adios " + npc.getUUID()));
    }

    @Test
    void recipeBookItemIsRegisteredOnePerStack() {
        var item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("npcplus", "moro_recipe_book"));
        assertInstanceOf(MoroRecipeBook.class, item);
        // A maximum stack size of 1 means one book per stack.
        assertEquals(1, item.getDefaultMaxStackSize());
    }
}
