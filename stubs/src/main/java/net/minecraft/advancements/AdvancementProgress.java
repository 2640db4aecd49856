// Stand-in for Minecraft's AdvancementProgress: only what npcplus calls (the host grants no advancements).
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    public boolean isDone() {
        return done;
    }
}
