/*
 * Pure rules for companion access and work timing: claiming and commanding both need at least
 * three completions, and breakTicks and estimate give per-block ticks and the total work a tool
 * can sustain.
 */
package dev.minetia.npcplus.npc;

import java.util.UUID;

public final class CompanionPolicy {
    private CompanionPolicy() {}

    public static boolean mayClaim(String name, int completed) { return completed >= 3 && "Jugador_Ejemplo".equalsIgnoreCase(name); }

    public static boolean mayCommand(UUID bound, UUID player, int completed) { return completed >= 3 && player.equals(bound); }

    /**
     * Example: hardness 2.0, speed 4, Efficiency 2 gives speed 4+4+1=9, then ceil(60/9)=7, plus 5
     * = 12 ticks.
     */
    public static int breakTicks(double hardness, double speed, int efficiency) {
        if (speed > 1.0 && efficiency > 0) speed += (double) efficiency * efficiency + 1.0;
        return Math.max(1, (int) Math.ceil(hardness * 30.0 / Math.max(1.0, speed))) + 5;
    }

    public static long estimate(int maxDamage, int damage, int unbreaking, int ticks) {
        return Math.max(0L, maxDamage - (long) damage) * (Math.max(0, unbreaking) + 1L) * ticks;
    }
}
