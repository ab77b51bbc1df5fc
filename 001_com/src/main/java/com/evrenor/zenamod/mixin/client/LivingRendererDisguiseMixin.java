package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.disguise.DisguiseRenderers;
import com.evrenor.zenamod.client.disguise.ZenInfectedFlag;
import com.evrenor.zenamod.client.network.DisguiseTracker;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingRendererDisguiseMixin {

	/**
	 * Replaces submit only for states tagged with a UUID that DisguiseTracker maps to a mob
	 * id; all other states render normally. The cast relies on PlayerStateFlagMixin adding
	 * ZenInfectedFlag to AvatarRenderState.
	 */
	@Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/CameraRenderState;)V", at = @At("HEAD"), cancellable = true)
	private void zenamod$renderDisguise(LivingEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, CallbackInfo ci) {
		if (!(state instanceof AvatarRenderState)) {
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

		// pushPose and popPose stay paired around the render call. Cancelling afterwards
		// stops the rest of submit for this state.
		poseStack.pushPose();
		DisguiseRenderers.find(mobId).render((AvatarRenderState) state, poseStack, collector, state.lightCoords);
		poseStack.popPose();

		ci.cancel();
	}
}
