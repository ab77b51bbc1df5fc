package com.evrenor.zenamod.mixin.client.boat;

import com.evrenor.zenamod.client.boat.ZenaBoatUtils;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reset auto du contexte actif et des stores au chargement d'un monde,
 * quand resetOnWorldLoad est actif.
 */
@Mixin(ClientLevel.class)
public class ClientLevelBoatMixin {
    /**
     * RETURN on the constructor runs this once for every ClientLevel built, after the level is
     * fully set up.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    public void zenaboat$postWorldLoad(CallbackInfo ci) {
        // Skipped when the utils instance doesn't exist yet or the option is off.
        if (ZenaBoatUtils.instance != null && ZenaBoatUtils.instance.getResetOnWorldLoad()) {
            ZenaBoatUtils.instance.setActiveContext(null);
            ZenaBoatUtils.instance.dropAllContextStores();
        }
    }
}
