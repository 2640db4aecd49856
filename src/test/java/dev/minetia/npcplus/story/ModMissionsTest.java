/*
 * Drives the mission commands through the test host and checks chat lines and the player's
 * experience. Each test creates a kill mission with /npcplus misiones, spawns wolves with the wolf
 * helper and hurts them, then claims with /misiones cobrar. The first test restarts the host
 * between finishing the goal and claiming, so progress has to survive a restart, and the reward
 * must be paid only once.
 */
package dev.minetia.npcplus.story;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.minetia.npcplus.HostTest;

import host.Host;

import org.junit.jupiter.api.Test;

class ModMissionsTest extends HostTest {
    /**
     * Summons a wolf and takes the last word of the host's last output line, which the callers
     * then pass to hurt and /kill as that wolf's handle.
     */
    private static String wolf() {
        run("/summon minecraft:wolf 3 64 3");
        String last = output().get(output().size() - 1);
        return last.substring(last.lastIndexOf(' ') + 1);
    }

    @Test
    void killsAreCountedAndTheRewardIsPaidOnce() throws Exception {
        run("tick 1", "/npcplus misiones crear lobo enemigo minecraft:wolf 2 Caza de lobos", "/npcplus misiones xp lobo 50",
                "hurt " + wolf() + " 100", "hurt " + wolf() + " 100", "/misiones");
        assertEquals(1, count("[Dev] Objetivo completado: Caza de lobos. Abre /misiones para cobrar."));
        assertEquals(1, count("[Dev] Caza de lobos — 2/2 · 50 XP [Cobrar]"));

        Host.start(world);
        // The second claim of lobo and the claim of the unknown oso each give the "not available"
        // line, hence the count of 2, and the experience stays at 50 rather than 100.
        run("tick 1", "/misiones cobrar lobo", "/misiones cobrar lobo", "/misiones cobrar oso", "/misiones");
        assertEquals(50, Host.player().totalExperience);
        assertEquals(2, count("[Dev] Ese encargo no está disponible."));
        assertEquals(1, count("[Dev] No tienes encargos adicionales pendientes."));
    }

    @Test
    void onlyPlayerKillsCountUpToTheGoalAndBadMissionsAreRefused() {
        // A /kill is not a player kill, so the one-wolf goal stays unmet and the claim is refused.
        run("tick 1", "/npcplus misiones crear lobo enemigo minecraft:wolf 1 Un lobo", "/kill " + wolf(), "/misiones cobrar lobo");
        assertEquals(1, count("[Dev] Todavía no has completado el objetivo."));
        // Two player kills against a goal of 1 still show 1/1, and with no xp command the reward
        // is listed as 10 XP.
        run("hurt " + wolf() + " 100", "hurt " + wolf() + " 100", "/misiones");
        assertEquals(1, count("[Dev] Un lobo — 1/1 · 10 XP [Cobrar]"));

        // All three creations are expected to be refused, so oso never exists and the xp command
        // reports it as missing.
        run("/npcplus misiones crear lobo enemigo minecraft:wolf 1 Otra vez", "/npcplus misiones crear oso enemigo minecraft:bear 1 Oso",
                "/npcplus misiones crear Oso enemigo minecraft:wolf 1 Oso", "/npcplus misiones xp oso 5");
        assertEquals(3, count("[Dev] Usa una clave nueva, un objetivo instalado y cantidad 1 para logros. Máximo 128 encargos."));
        assertEquals(1, count("[Dev] Ese encargo no existe."));
    }
}
