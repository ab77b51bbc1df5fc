/*
 * Mixin accessor that exposes the "head" model part field of class_572 through zen$getHead, so
 * client code can read it.
 */
package com.evrenor.zenamod.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_572.class)
public interface BipedModelHeadAccessor {
    @Accessor("head")
    class_630 zen$getHead();
}
