/*
 * Replaces the normal living-entity draw for disguised players. At the head of render it accepts
 * only player render states and reads the UUID that LivingRenderer_UpdateStateMixin stored during
 * the state update. It looks that UUID up in DisguiseState, and when a mob id is present it draws
 * through DisguiseRenderers and cancels the vanilla body. Other entities, and players with no
 * entry, render unchanged.
 */
package com.evrenor.zenamod.client.mixin;

import com.evrenor.zenamod.client.infected.ZenInfectedFlag;
import com.evrenor.zenamod.client.infected.disguise.DisguiseRenderers;
import com.evrenor.zenamod.client.infected.disguise.DisguiseState;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the disguise mob only for players that are disguised (UUID present in DisguiseState).
 */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingRenderer_PlayerDisguiseMixin {

    @Inject(method = "render(Lnet/minecraft/client/render/entity/state/LivingEntityRenderState;Lnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"), cancellable = true)
    private void zen$renderDisguise(class_10042 state,
                                    class_4587 matrices,
                                    class_4597 vertexConsumers,
                                    int light,
                                    CallbackInfo ci) {
        // Only class_10055 states carry ZenInfectedFlag (added by PlayerStateFlagMixin), so the
        // cast below is valid only after this check.
        if (!(state instanceof class_10055)) return;
        ZenInfectedFlag flag = (ZenInfectedFlag) state;

        UUID who = flag.zen$getUuid();
        // The UUID is null when the state-update mixin has not tagged this state yet; those states
        // render normally.
        if (who == null) return;

        class_2960 mob = DisguiseState.get(who);
        if (mob == null) return; // not disguised

        // The push and pop pair around the disguise draw keeps its transforms off the shared
        // matrix stack for later draws.
        matrices.method_22903();
        DisguiseRenderers.find(mob).render((class_10055) state, matrices, vertexConsumers, light);
        matrices.method_22909();

        // The cancel comes only after a successful disguise draw, so a player is never left
        // invisible when no mob id is set.
        ci.cancel(); // hide vanilla body for disguised players only
    }
}
