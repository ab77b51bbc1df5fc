package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.feature.rearview.RearView;

import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class InGameHudMixin {

	/**
	 * Both injections cancel at HEAD, so method_55805 and method_1736 draw nothing at all while
	 * rear view is active.
	 */
	@Inject(method = "method_55805", at = @At("HEAD"), cancellable = true)
	private void zenamod$hideMainHud(CallbackInfo ci) {
		if (RearView.isActive()) {
			ci.cancel();
		}
	}

	@Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
	private void zenamod$hideCrosshair(CallbackInfo ci) {
		if (RearView.isActive()) {
			ci.cancel();
		}
	}
}
