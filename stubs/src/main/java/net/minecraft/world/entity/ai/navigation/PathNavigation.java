// Stand-in for Minecraft's PathNavigation: a mob walks straight toward its target, a fifth of a block per tick at
// speed 1, and stops there.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always true in this stub; the game returns false when it finds no path.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void stop() {
        target = null;
    }

    public void tick() {
        if (target == null) return;
        double dx = target.x - mob.getX(), dz = target.z - mob.getZ(), distance = Math.sqrt(dx * dx + dz * dz), step = 0.2 * speed;
        if (distance <= step) {
            mob.setPos(target.x, target.y, target.z);
            target = null;
        } else {
            mob.setPos(mob.getX() + dx / distance * step, mob.getY(), mob.getZ() + dz / distance * step);
        }
    }
}
