/*
 * Runs after vanilla Camera.setup and, when BoatCam allows it and the entity rides an
 * AbstractBoat, overrides the camera. The yaw is BoatCam's smoothed boat yaw, while the pitch is
 * kept from the current camera. The camera is moved back from the current position along the view
 * direction by the zoom that clipZoom allows, and it is marked detached. Any other case leaves
 * vanilla's camera untouched.
 */
package com.evrenor.zenamod.mixin.client.boat;

import com.evrenor.zenamod.client.race.BoatCam;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Caméra bateau (touche V) : en 3e personne, tournée vers le lacet lissé du bateau, reculée
 * derrière les yeux du joueur de la distance de zoom raccourcie devant les blocs.
 */
@Mixin(Camera.class)
public abstract class BoatCamCameraMixin {
    @Shadow private boolean detached;

    @Shadow protected abstract void setRotation(float yRot, float xRot);

    @Shadow protected abstract void setPosition(double x, double y, double z);

    @Shadow public abstract Vec3 position();

    @Shadow public abstract float getXRot();

    @Inject(method = "setup", at = @At("TAIL"))
    private void zenaboat$boatCam(Level level, Entity entity, boolean detachedArg, boolean thirdPersonReverse,
                                  float partialTick, CallbackInfo ci) {
        if (!BoatCam.shouldApply() || !(entity.getVehicle() instanceof AbstractBoat boat)) return;
        float yaw = BoatCam.smoothYaw(boat, partialTick);
        float pitch = getXRot();
        // The anchor is the camera position vanilla setup left, read before anything is
        // overwritten.
        Vec3 anchor = position();
        // 4 blocs : zoom 3e personne maximal.
        float zoom = BoatCam.clipZoom(boat, anchor, yaw, pitch, 4.0F);
        // directionFromRotation points along the view, so scaling it by -zoom moves the camera
        // backwards. For example, pitch 0 with a zoom of 4 puts it 4 blocks behind the anchor
        // horizontally.
        Vec3 cam = anchor.add(Vec3.directionFromRotation(pitch, yaw).scale(-zoom));
        // Setting the shadowed detached field directly makes the camera count as third person even
        // when vanilla set it up in first person.
        detached = true;
        setRotation(yaw, pitch);
        setPosition(cam.x, cam.y, cam.z);
    }
}
