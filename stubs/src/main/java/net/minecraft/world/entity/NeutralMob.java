// Stand-in for Minecraft's NeutralMob: a mob that gets angry at whoever hurts it; only what npcplus calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public interface NeutralMob {
    UUID getPersistentAngerTarget();

    boolean isAngryAt(LivingEntity entity);

    boolean isAngryAtAllPlayers(Level level);
}
