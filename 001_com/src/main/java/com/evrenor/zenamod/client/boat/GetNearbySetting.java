package com.evrenor.zenamod.client.boat;

import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

import org.spongepowered.asm.mixin.Unique;

/** Accesseur mixin : moyenne les per-block settings des blocs près du bateau. */
public interface GetNearbySetting {
    /**
     * Implemented through a mixin; the zenaboat$ prefix keeps the name apart from the target
     * class's own members.
     */
    @Unique
    float zenaboat$getAverageNearbySetting(ISettingContext ctx, AbstractBoat boat, PerBlockSettingType type);
}
