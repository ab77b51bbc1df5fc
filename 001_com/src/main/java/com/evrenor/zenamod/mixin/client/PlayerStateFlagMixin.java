/*
 * Adds storage for the capture data to every AvatarRenderState, plus the ZenInfectedFlag getters
 * and setters over it. LivingRendererUpdateStateMixin writes these fields and renderer code reads
 * them back through the same interface. The three item stack slots never hold or return null: both
 * setters and getters fall back to ItemStack.EMPTY.
 */
package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.disguise.ZenInfectedFlag;

import java.util.UUID;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stocke sur AvatarRenderState les infos de capture : uuid, flag infecté,
 * yaw/pitch courants, et les stacks d'items tenus en main et portés sur
 * la tête.
 */
@Mixin(AvatarRenderState.class)
public abstract class PlayerStateFlagMixin implements ZenInfectedFlag {

    /**
     * Defaults to false and 0, so a state that was never tagged reads as not infected with zero
     * yaw and pitch.
     */
    @Unique private boolean zen_infected;
    @Unique private float zen_headYaw;
    @Unique private float zen_pitch;
    /**
     * Unlike the stacks, the uuid has no default and stays null until zen$setUuid is called.
     */
    @Unique private UUID zen_uuid;
    /**
     * Starts as EMPTY rather than null so the getters work before any tagging.
     */
    @Unique private ItemStack zen_mainHand = ItemStack.EMPTY;
    @Unique private ItemStack zen_offHand = ItemStack.EMPTY;
    @Unique private ItemStack zen_head = ItemStack.EMPTY;

    @Override public boolean zen$isInfected() { return zen_infected; }
    @Override public void zen$setInfected(boolean v) { zen_infected = v; }

    @Override public float zen$getHeadYaw() { return zen_headYaw; }
    @Override public void zen$setHeadYaw(float v) { zen_headYaw = v; }

    @Override public float zen$getPitch() { return zen_pitch; }
    @Override public void zen$setPitch(float v) { zen_pitch = v; }

    /**
     * The null check repeats the setter's guard, so callers can use the result without testing it.
     */
    @Override public ItemStack zen$getMainHand() { return zen_mainHand == null ? ItemStack.EMPTY : zen_mainHand; }
    @Override public void zen$setMainHand(ItemStack s) { zen_mainHand = s == null ? ItemStack.EMPTY : s; }

    @Override public ItemStack zen$getOffHand() { return zen_offHand == null ? ItemStack.EMPTY : zen_offHand; }
    @Override public void zen$setOffHand(ItemStack s) { zen_offHand = s == null ? ItemStack.EMPTY : s; }

    @Override public ItemStack zen$getHeadStack() { return zen_head == null ? ItemStack.EMPTY : zen_head; }
    @Override public void zen$setHeadStack(ItemStack s) { zen_head = s == null ? ItemStack.EMPTY : s; }

    @Override public UUID zen$getUuid() { return zen_uuid; }
    @Override public void zen$setUuid(UUID id) { zen_uuid = id; }
}
