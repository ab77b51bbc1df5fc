package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.feature.rearview.RearView;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public class GameRendererMixin {

	/**
	 * Cancelling at HEAD skips the whole of renderItemInHand for every frame in which
	 * RearView.isActive() is true.
	 */
	@Inject(method = "renderItemInHand", at = @At("HEAD"), cancellable = true)
	private void zenamod$hideHand(CallbackInfo ci) {
		if (RearView.isActive()) {
			ci.cancel();
		}
	}
}
