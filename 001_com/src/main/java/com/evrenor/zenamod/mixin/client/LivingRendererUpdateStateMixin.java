/*
 * Runs after the vanilla render-state extraction for living entities and, for players only, copies
 * extra capture data onto the player's render state. The data goes through the ZenInfectedFlag
 * methods that PlayerStateFlagMixin adds. Renderer code can then read it from the state without
 * going back to the entity.
 */
package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.disguise.ZenInfectedFlag;
import com.evrenor.zenamod.client.network.DisguiseTracker;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * À la fin de LivingEntityRenderer.extractRenderState, on tag les
 * AvatarRenderState des joueurs avec : uuid, flag infecté (via
 * {@link DisguiseTracker}), yaw/pitch courants et des copies des stacks
 * tenus en main, en main secondaire et portés sur la tête.
 */
@Mixin(LivingEntityRenderer.class)
public class LivingRendererUpdateStateMixin {

    /**
     * Injected at TAIL, so the vanilla method has already filled the state, including yRot and
     * xRot, before these values are written.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V", at = @At("TAIL"))
    private void zenamod$tagPlayerState(LivingEntity entity, LivingEntityRenderState state, float tickDelta,
            CallbackInfo ci) {
        // Non-player entities, and player entities whose state is not an AvatarRenderState, leave
        // the added fields at their defaults.
        if (!(entity instanceof AbstractClientPlayer player)) return;
        if (!(state instanceof AvatarRenderState pState)) return;
        // The cast works at runtime only because PlayerStateFlagMixin makes AvatarRenderState
        // implement ZenInfectedFlag; the compiler cannot see that.
        ZenInfectedFlag flag = (ZenInfectedFlag) pState;
        flag.zen$setUuid(player.getUUID());
        boolean disguised = DisguiseTracker.isDisguised(player.getUUID());
        flag.zen$setInfected(disguised);
        flag.zen$setHeadYaw(pState.yRot);
        flag.zen$setPitch(pState.xRot);
        // copy() snapshots the stacks, so later changes to the live inventory do not change what
        // this frame's state holds.
        flag.zen$setMainHand(entity.getMainHandItem().copy());
        flag.zen$setOffHand(entity.getOffhandItem().copy());
        flag.zen$setHeadStack(entity.getItemBySlot(EquipmentSlot.HEAD).copy());
    }
}
