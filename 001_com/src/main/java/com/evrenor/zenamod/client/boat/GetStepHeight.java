package com.evrenor.zenamod.client.boat;

import org.spongepowered.asm.mixin.Unique;

/** Accesseur mixin exposant la hauteur de marche effective d'un bateau. */
public interface GetStepHeight {
    /**
     * Added by a mixin; the prefix avoids clashes with members of the target class.
     */
    @Unique
    float zenaboat$getStepHeight();
}
