package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.feature.rearview.RearView;

import net.minecraft.client.Gui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public class InGameHudMixin {

	/**
	 * Cancels at HEAD, so renderHotbarAndDecorations draws nothing at all while rear view is active. The crosshair is
	 * hidden by the replacement registered in ZenamodClientFabric, which keeps it in a replay.
	 */
	@Inject(method = "renderHotbarAndDecorations", at = @At("HEAD"), cancellable = true)
	private void zenamod$hideMainHud(CallbackInfo ci) {
		if (RearView.isActive()) {
			ci.cancel();
		}
	}
}
