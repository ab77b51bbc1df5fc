package com.evrenor.zenamod.client.disguise;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Infection flag plus cached player data used for disguise rendering.
 */
public interface ZenInfectedFlag {
    /**
     * Plain getter/setter pairs; the interface declares no storage of its own.
     */
    boolean zen$isInfected();
    void zen$setInfected(boolean v);

    // Cached player look data
    float zen$getHeadYaw();
    void zen$setHeadYaw(float v);

    float zen$getPitch();
    void zen$setPitch(float v);

    // Cached player items
    ItemStack zen$getMainHand();
    void zen$setMainHand(ItemStack stack);

    ItemStack zen$getOffHand();
    void zen$setOffHand(ItemStack stack);

    ItemStack zen$getHeadStack();
    void zen$setHeadStack(ItemStack stack);

    // Player UUID
    UUID zen$getUuid();
    void zen$setUuid(UUID uuid);
}
