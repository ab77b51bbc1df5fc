package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.feature.rearview.RearView;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

	@Shadow private float yRot;
	@Shadow private float xRot;

	@Shadow protected abstract void setRotation(float yaw, float pitch);

	// Turns the camera around to look behind the player while rear view is active
	@Inject(method = "setup", at = @At("TAIL"))
	private void zenamod$onCameraUpdate(CallbackInfo ci) {
		if (RearView.isActive()) {
			// Runs at TAIL so it overrides what setup just set. Yaw 90, pitch 30 becomes
			// yaw 270, pitch -30. Yaw is not wrapped back into range.
			setRotation(yRot + 180.0f, -xRot);
		}
	}
}
