package dev.minetia.npcplus;

/**
 * A hook to set the wolf's morph, running state, death time and age.
 */
public interface WolfPose {
    void npcplus$pose(int morph, boolean running, int deathTime, int age);
}
