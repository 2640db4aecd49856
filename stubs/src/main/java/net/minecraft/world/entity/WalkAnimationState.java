// Stand-in for Minecraft's WalkAnimationState: only what npcplus calls.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    public void update(float target, float factor) {
        // Caps the target at 1, unlike Minecraft's update.
        speed += (Math.min(target, 1.0F) - speed) * factor;
        position += speed;
    }

    public float speed() {
        return speed;
    }

    public float position() {
        return position;
    }
}
