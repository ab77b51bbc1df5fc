/* Stand-in for Minecraft's Camera: where the world is seen from this frame (position and angles); only the members ZenaMod and the host call. */
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Camera {
    /** Eye height of a standing player. */
    private static final double EYE_HEIGHT = 1.62;

    private Entity entity;
    private boolean detached;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    /** Puts the camera at the entity's eyes, looking where it looks. */
    public void setup(Level level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        // Here level and thirdPersonReverse are ignored, detached is only stored, and every entity
        // gets the same eye height, whereas Minecraft pulls a detached camera back from the eyes
        // and turns it round when reversed.
        this.entity = entity;
        this.detached = detached;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(Mth.lerp((double) partialTick, entity.xo, entity.getX()),
                Mth.lerp((double) partialTick, entity.yo, entity.getY()) + EYE_HEIGHT,
                Mth.lerp((double) partialTick, entity.zo, entity.getZ()));
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    protected void setPosition(double x, double y, double z) { this.position = new Vec3(x, y, z); }

    public Vec3 position() { return position; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public Entity getEntity() { return entity; }

    public boolean isDetached() { return detached; }
}
