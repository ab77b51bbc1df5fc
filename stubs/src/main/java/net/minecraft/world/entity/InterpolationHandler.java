/* Stand-in for Minecraft's InterpolationHandler: steps left to reach a server-sent position. */
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class InterpolationHandler {
    private final Entity entity;
    /** Read by ZenaMod through an @Accessor; counts down to 0 as the entity moves to the target. */
    private int interpolationSteps;
    private Vec3 target = Vec3.ZERO;

    public InterpolationHandler(Entity entity) { this.entity = entity; }

    public void interpolateTo(Vec3 pos, int steps) {
        target = pos;
        interpolationSteps = steps;
    }

    public boolean hasActiveInterpolation() { return interpolationSteps > 0; }

    /** One tick: a share of the remaining way toward the target. */
    public void interpolate() {
        if (interpolationSteps <= 0) return;
        double f = 1.0 / interpolationSteps;
        // Only the position moves here; Minecraft's handler also turns the entity toward the
        // target rotation.
        entity.setPos(entity.getX() + (target.x - entity.getX()) * f,
                entity.getY() + (target.y - entity.getY()) * f,
                entity.getZ() + (target.z - entity.getZ()) * f);
        interpolationSteps--;
    }
}
