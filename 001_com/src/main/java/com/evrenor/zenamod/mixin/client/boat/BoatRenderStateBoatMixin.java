/*
 * The mixin makes every BoatRenderState implement ScaledBoatRenderState, so renderer code can cast
 * a boat state to read and write these extra values.
 */
package com.evrenor.zenamod.mixin.client.boat;

import com.evrenor.zenamod.client.boat.ScaledBoatRenderState;

import net.minecraft.client.renderer.entity.state.BoatRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Ajoute à BoatRenderState une échelle de rendu et un flag de masquage.
 */
@Mixin(BoatRenderState.class)
public class BoatRenderStateBoatMixin implements ScaledBoatRenderState {
    /**
     * 1.0 means the boat is drawn unscaled until something sets a scale.
     */
    @Unique public float zenaboat$scale = 1.0F;
    @Override public float zenaboat$getScale() { return zenaboat$scale; }
    @Override public void zenaboat$setScale(float scale) { this.zenaboat$scale = scale; }

    /**
     * False by default, so boats render normally unless flagged.
     */
    @Unique public boolean zenaboat$hidden = false;
    @Override public boolean zenaboat$isHidden() { return zenaboat$hidden; }
    @Override public void zenaboat$setHidden(boolean hidden) { this.zenaboat$hidden = hidden; }
}
