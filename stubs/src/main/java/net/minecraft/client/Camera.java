// Stand-in for Minecraft's Camera: first person, at the local player's eyes; only what npcplus calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Minecraft minecraft;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Vec3 getPosition() {
        var p = minecraft.player;
        return p == null ? Vec3.ZERO : new Vec3(p.getX(), p.getY() + 1.62, p.getZ());
    }

    public float getYRot() {
        return minecraft.player == null ? 0 : minecraft.player.getYRot();
    }

    public float getXRot() {
        return minecraft.player == null ? 0 : minecraft.player.getXRot();
    }
}
