/*
 * Wraps the call to class_583.method_62100 inside class_922.method_4054 and drops it for
 * class_10055 states whose tagged UUID DisguiseTracker reports as disguised; every other call is
 * forwarded with its arguments unchanged.
 */
package com.evrenor.zenamod.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.evrenor.zenamod.client.disguise.ZenInfectedFlag;
import com.evrenor.zenamod.client.network.DisguiseTracker;

import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_922.class)
public abstract class LivingRendererHideModelMixin {

	// Skips rendering the player's own model when the player is disguised
	@WrapOperation(
			method = "method_4054",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_583;method_62100(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V"
			)
	)
	private void zenamod$skipBaseModelIfDisguised(
			class_583<?> instance,
			class_4587 matrices,
			class_4588 vertices,
			int light,
			int overlay,
			int color,
			Operation<Void> original,
			class_10042 state,
			class_4587 matricesAgain,
			class_4597 vertexConsumers,
			int lightAgain
	) {
		// The UUID was written onto the state by LivingRendererUpdateStateMixin, and the cast
		// relies on PlayerStateFlagMixin adding ZenInfectedFlag to class_10055.
		if (state instanceof class_10055) {
			ZenInfectedFlag flag = (ZenInfectedFlag) state;
			// States that were never tagged keep a null UUID and fall through to the normal call.
			if (flag.zen$getUuid() != null && DisguiseTracker.isDisguised(flag.zen$getUuid())) {
				return;
			}
		}
		original.call(instance, matrices, vertices, light, overlay, color);
	}
}
