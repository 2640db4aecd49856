package dev.minetia.npcplus;

/**
 * A hook to set a form and an effect with its level, or to clear them.
 */
public interface WolfPose {
    void npcplus$pose(int form, boolean clear, int effect, int effectLevel);
}
