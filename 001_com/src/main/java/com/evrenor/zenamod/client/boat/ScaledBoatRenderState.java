package com.evrenor.zenamod.client.boat;

import org.spongepowered.asm.mixin.Unique;

/** Accesseur mixin portant l'échelle / visibilité d'un état de rendu de bateau. */
public interface ScaledBoatRenderState {
    /**
     * Accessor pairs added by a mixin; the prefixed names keep them apart from the render state's
     * own members.
     */
    @Unique
    float zenaboat$getScale();
    @Unique
    void zenaboat$setScale(float scale);

    @Unique
    boolean zenaboat$isHidden();
    @Unique
    void zenaboat$setHidden(boolean hidden);
}
