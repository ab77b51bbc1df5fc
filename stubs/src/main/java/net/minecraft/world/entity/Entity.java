/* Stand-in for Minecraft's Entity: position, rotation, UUID, vehicle; only the members ZenaMod calls. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.Out;

public class Entity {
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    /** Position and rotation at the previous tick, for interpolation. */
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected float width = 0.6F, height = 1.8F;
    public int tickCount;
    private boolean removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(Level level) { this.level = level; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    /** Yaw between the last tick and this one. */
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }

    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    public AABB getBoundingBox() {
        double w = width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }

    /** One game tick: remembers the old position and rotation, then moves by the delta. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (vehicle != null) {
            // A passenger sits exactly at its vehicle's position, with none of Minecraft's riding
            // offsets.
            setPos(vehicle.getX(), vehicle.getY(), vehicle.getZ());
        } else {
            // Moves by the whole delta with no collision, unlike Minecraft's Entity, whose tick
            // does not move the entity itself.
            setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
        }
    }

    public boolean isAlive() { return !removed; }

    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public Entity getVehicle() { return vehicle; }

    public boolean isPassenger() { return vehicle != null; }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    /**
     * Always succeeds, without the checks that Minecraft's startRiding makes.
     */
    public boolean startRiding(Entity v) {
        stopRiding();
        vehicle = v;
        v.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** A sound played at the entity: printed as the player would hear it. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        Out.line("sound " + sound + " volume " + volume + " pitch " + pitch);
    }
}
