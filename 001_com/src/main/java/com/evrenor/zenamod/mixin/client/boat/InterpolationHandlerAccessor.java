/*
 * Exposes InterpolationHandler's private interpolationSteps through a generated getter, reached by
 * casting the handler to this interface.
 */
package com.evrenor.zenamod.mixin.client.boat;

import net.minecraft.world.entity.InterpolationHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(InterpolationHandler.class)
public interface InterpolationHandlerAccessor {
    @Accessor("interpolationSteps")
    int zenaboat$getInterpolationSteps();
}
