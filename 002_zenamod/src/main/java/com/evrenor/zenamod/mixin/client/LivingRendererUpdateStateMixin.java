/*
 * After class_922.method_62355 fills a render state, copies data from a class_742 entity into the
 * ZenInfectedFlag fields that PlayerStateFlagMixin adds to class_10055, so the disguise renderers
 * can later read everything from the state alone.
 */
package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.disguise.ZenInfectedFlag;
import com.evrenor.zenamod.client.network.DisguiseTracker;

import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public class LivingRendererUpdateStateMixin {

	/**
	 * Injected at TAIL, so pState.field_53447 and field_53448 already hold the values the method
	 * just set.
	 */
	@Inject(method = "method_62355", at = @At("TAIL"))
	private void zenamod$tagPlayerState(class_1309 entity, class_10042 state, float tickDelta, CallbackInfo ci) {
		if (!(entity instanceof class_742)) {
			return;
		}
		if (!(state instanceof class_10055)) {
			return;
		}

		class_742 player = (class_742) entity;
		class_10055 pState = (class_10055) state;
		ZenInfectedFlag flag = (ZenInfectedFlag) pState;

		flag.zen$setUuid(player.method_5667());

		// Looked up again on each call, so the flag follows DisguiseTracker as soon as its mapping
		// changes.
		boolean disguised = DisguiseTracker.isDisguised(player.method_5667());
		flag.zen$setInfected(disguised);
		flag.zen$setHeadYaw(pState.field_53447);
		flag.zen$setPitch(pState.field_53448);

		// Stores the result of method_7972 on each stack rather than the entity's own stack
		// object.
		flag.zen$setMainHand(entity.method_6047().method_7972());
		flag.zen$setOffHand(entity.method_6079().method_7972());
		flag.zen$setHeadStack(entity.method_6118(class_1304.field_6169).method_7972());
	}
}
