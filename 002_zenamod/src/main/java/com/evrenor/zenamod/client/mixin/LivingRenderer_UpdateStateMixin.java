/*
 * Runs at the end of the living renderer's state update and copies per-player data into the
 * ZenInfectedFlag fields of player render states. It stores the UUID, a disguised flag taken from
 * DisguiseState, and head yaw and pitch from the state. It also stores the main-hand, off-hand and
 * head equipment stacks and a limb swing driven by movement speed.
 * LivingRenderer_PlayerDisguiseMixin reads the stored UUID when the state is later rendered.
 */
package com.evrenor.zenamod.client.mixin;

import com.evrenor.zenamod.client.infected.ZenInfectedFlag;
import com.evrenor.zenamod.client.infected.disguise.DisguiseState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_3532;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Copies player state into our ZenInfectedFlag at render time.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public class LivingRenderer_UpdateStateMixin {

    /**
     * Injecting at TAIL means the vanilla state fields such as field_53447 and field_53448 are
     * already filled in when they are copied.
     */
    @Inject(method = "updateRenderState(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/client/render/entity/state/LivingEntityRenderState;F)V", at = @At("TAIL"))
    private void zen$tagPlayerState(class_1309 entity, class_10042 state, float tickDelta, CallbackInfo ci) {
        if (!(entity instanceof class_742 player)) return;
        // Both checks must pass: the entity must be a class_742 player and the state must be the
        // player state that carries ZenInfectedFlag.
        if (!(state instanceof class_10055 playerState)) return;

        ZenInfectedFlag flag = (ZenInfectedFlag) playerState;

        // Player UUID
        flag.zen$setUuid(player.method_5667());

        // Infected flag mirrors the disguise state
        boolean disguised = DisguiseState.isDisguised(flag.zen$getUuid());
        // The infected flag is recomputed on every update, so it goes back to false as soon as
        // DisguiseState drops the UUID.
        flag.zen$setInfected(disguised);

        // Head rotation and equipment
        flag.zen$setHeadYaw(playerState.field_53447);
        flag.zen$setPitch(playerState.field_53448);
        // Each stack passes through method_7972 before it is stored, and the flag's setters
        // replace a null with the empty-stack default.
        flag.zen$setMainHand(entity.method_6047().method_7972());
        flag.zen$setOffHand(entity.method_6079().method_7972());
        flag.zen$setHeadStack(entity.method_6118(class_1304.field_6169).method_7972());

        // Use player speed to drive limb animations
        double hSpeed = player.method_18798().method_37267();
        // The velocity magnitude is clamped to 0..0.45 so that a fast player cannot spin the limbs
        // arbitrarily.
        float speed = (float) class_3532.method_15350(hSpeed, 0.0, 0.45);
        // distance reaches 1 at speed 0.1; for example, a speed of 0.05 gives 0.5, and anything at
        // 0.1 or above gives 1.
        float distance = Math.min(speed * 10.0f, 1.0f);
        // The angle adds speed*14 to the value already on this state object, so a speed of 0.1
        // adds 1.4 per update; a new state starts at 0.
        float angle = flag.zen$getLimbAngle() + (speed * 14.0f);

        flag.zen$setLimbDistance(distance);
        flag.zen$setLimbAngle(angle);
    }
}
