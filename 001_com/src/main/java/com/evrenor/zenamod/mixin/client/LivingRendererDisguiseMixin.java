package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.disguise.DisguiseRenderers;
import com.evrenor.zenamod.client.disguise.ZenInfectedFlag;
import com.evrenor.zenamod.client.network.DisguiseTracker;

import java.util.UUID;

import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public abstract class LivingRendererDisguiseMixin {

	/**
	 * Replaces method_4054 only for states tagged with a UUID that DisguiseTracker maps to a mob
	 * id; all other states render normally. The cast relies on PlayerStateFlagMixin adding
	 * ZenInfectedFlag to class_10055.
	 */
	@Inject(method = "method_4054", at = @At("HEAD"), cancellable = true)
	private void zenamod$renderDisguise(class_10042 state, class_4587 matrices, class_4597 vertices, int light, CallbackInfo ci) {
		if (!(state instanceof class_10055)) {
			return;
		}

		ZenInfectedFlag flag = (ZenInfectedFlag) state;
		UUID who = flag.zen$getUuid();
		if (who == null) {
			return;
		}

		String mobId = DisguiseTracker.getMobId(who);
		if (mobId == null) {
			return;
		}

		// method_22903 and method_22909 stay paired around the render call. Cancelling afterwards
		// stops the rest of method_4054 for this state.
		matrices.method_22903();
		DisguiseRenderers.find(mobId).render((class_10055) state, matrices, vertices, light);
		matrices.method_22909();

		ci.cancel();
	}
}
