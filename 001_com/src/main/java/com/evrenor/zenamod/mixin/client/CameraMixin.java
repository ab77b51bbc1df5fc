package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.feature.rearview.RearView;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraMixin {

	@Shadow private float field_18718;
	@Shadow private float field_18717;

	@Shadow protected abstract void method_19325(float yaw, float pitch);

	// Turns the camera around to look behind the player while rear view is active
	@Inject(method = "method_19321", at = @At("TAIL"))
	private void zenamod$onCameraUpdate(CallbackInfo ci) {
		if (RearView.isActive()) {
			// Runs at TAIL so it overrides what method_19321 just set. Yaw 90, pitch 30 becomes
			// yaw 270, pitch -30. Yaw is not wrapped back into range.
			method_19325(field_18718 + 180.0f, -field_18717);
		}
	}
}
