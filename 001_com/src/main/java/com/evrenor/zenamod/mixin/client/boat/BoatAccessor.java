package com.evrenor.zenamod.mixin.client.boat;

import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor sur le champ {@code inputDown} (touche arrière) d'AbstractBoat.
 */
@Mixin(AbstractBoat.class)
public interface BoatAccessor {
    /**
     * Read-only. Despite its name, the getter returns inputDown, the back-key flag.
     */
    @Accessor("inputDown")
    boolean zenaboat$getPressingBack();
}
