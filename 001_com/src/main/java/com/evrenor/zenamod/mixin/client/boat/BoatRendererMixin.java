/*
 * Mixes into the boat renderer in two phases. At the end of render-state extraction it stores a
 * scale and a hidden flag on the state, and at submit time it reads them back. The hidden flag
 * cancels the whole submit before anything is drawn. The scale is applied right after the renderer
 * pushes its pose, so it only touches this boat's pose. Both submit hooks rely on the extract hook
 * having filled the same state object, which they cast to ScaledBoatRenderState to read.
 */
package com.evrenor.zenamod.mixin.client.boat;

import com.evrenor.zenamod.client.boat.ISettingContext;
import com.evrenor.zenamod.client.boat.ScaledBoatRenderState;
import com.evrenor.zenamod.client.boat.ZenaBoatUtils;
import com.evrenor.zenamod.client.race.RaceSneakHide;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.AbstractBoatRenderer;
import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rendu du bateau : échelle du contexte bateau (paquet 36) et masquage en course au sneak
 * ({@link RaceSneakHide#shouldHideBoat}), posés dans l'état de rendu puis appliqués au submit.
 */
@Mixin(AbstractBoatRenderer.class)
public class BoatRendererMixin {
    /**
     * TAIL runs after vanilla has filled the state, and both fields are rewritten on every
     * extraction, so a boat whose context or race status changes is drawn accordingly on the next
     * extract.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/vehicle/boat/AbstractBoat;Lnet/minecraft/client/renderer/entity/state/BoatRenderState;F)V",
            at = @At("TAIL"))
    private void zenaboat$extract(AbstractBoat boat, BoatRenderState state, float partialTick, CallbackInfo ci) {
        // The cast only works if BoatRenderState implements ScaledBoatRenderState at run time; the
        // two submit hooks below make the same cast.
        ScaledBoatRenderState s = (ScaledBoatRenderState) state;
        // Contexte d'entité du bateau, sinon le contexte actif ; aucun contexte = échelle vanilla.
        ISettingContext ctx = ZenaBoatUtils.instance != null ? ZenaBoatUtils.instance.getContext(boat.getUUID()) : null;
        s.zenaboat$setScale(ctx != null ? ctx.getScale() : 1.0F);
        s.zenaboat$setHidden(RaceSneakHide.shouldHideBoat(boat));
    }

    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/BoatRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/CameraRenderState;)V",
            at = @At("HEAD"), cancellable = true)
    private void zenaboat$hide(BoatRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                               CameraRenderState camera, CallbackInfo ci) {
        // Cancelling at HEAD drops the whole submit, so a hidden boat never reaches the pushPose
        // hook below either.
        if (((ScaledBoatRenderState) state).zenaboat$isHidden()) ci.cancel();
    }

    @Inject(method = "submit(Lnet/minecraft/client/renderer/entity/state/BoatRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/CameraRenderState;)V",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V", shift = At.Shift.AFTER))
    private void zenaboat$scale(BoatRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                                CameraRenderState camera, CallbackInfo ci) {
        // The 1.0 written for a boat with no context skips the scale call, which leaves the
        // vanilla matrices untouched.
        float scale = ((ScaledBoatRenderState) state).zenaboat$getScale();
        // Mise à l'échelle autour de la base du bateau, dans sa propre pose (dépilée après le submit).
        if (scale != 1.0F) poseStack.scale(scale, scale, scale);
    }
}
