/*
 * Hooks the start of Minecraft.startAttack, the left-click attack call, and passes every call to
 * ClickAnalyzer and then InputSourceMonitor. Being at HEAD, it runs before the method's own checks
 * and ignores its return value, so every call is counted whether or not an attack follows.
 */
package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.anticheat.ClickAnalyzer;
import com.evrenor.zenamod.client.anticheat.InputSourceMonitor;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public class AttackClickMixin {

    // Chaque clic gauche en jeu (sans ecran ouvert) passe par startAttack : il alimente les deux
    // rapports anticheat (0x07 et 0x08).
    @Inject(method = "startAttack", at = @At("HEAD"))
    private void zenamod$onLeftClick(CallbackInfoReturnable<Boolean> cir) {
        ClickAnalyzer.onLeftClick();
        InputSourceMonitor.onLeftPress();
    }
}
