// Stand-in for Minecraft's SoundSource: only what npcplus names.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS, NEUTRAL
}
