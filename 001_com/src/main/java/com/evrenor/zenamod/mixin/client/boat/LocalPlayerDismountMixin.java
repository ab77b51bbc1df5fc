/*
 * Forces LocalPlayer.wantsToStopRiding to return false from its first instruction whenever
 * RaceSneakHide.shouldBlockDismount() holds; otherwise the vanilla method runs unchanged.
 */
package com.evrenor.zenamod.mixin.client.boat;

import com.evrenor.zenamod.client.race.RaceSneakHide;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bloque le dismount au sneak pendant une course (voir {@link RaceSneakHide#shouldBlockDismount()}).
 */
@Mixin(LocalPlayer.class)
public class LocalPlayerDismountMixin {
    @Inject(method = "wantsToStopRiding", at = @At("HEAD"), cancellable = true)
    private void zenaboat$blockSneakDismount(CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value cancels the method, so the vanilla sneak check never runs.
        if (RaceSneakHide.shouldBlockDismount()) cir.setReturnValue(false);
    }
}
