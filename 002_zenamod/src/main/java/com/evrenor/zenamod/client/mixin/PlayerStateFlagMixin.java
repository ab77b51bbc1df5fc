/*
 * Adds ZenInfectedFlag to the player render state class, so each state instance gets storage for
 * the infected flag, limb angle and distance, head yaw, pitch, UUID and three item stacks.
 * LivingRenderer_UpdateStateMixin writes these fields during the state update, and
 * LivingRenderer_PlayerDisguiseMixin reads the UUID at render time. The three stack accessors
 * never store or return null; they substitute class_1799.field_8037 instead.
 */
package com.evrenor.zenamod.client.mixin;

import com.evrenor.zenamod.client.infected.ZenInfectedFlag;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds our fields/interface to the player render state.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_10055.class)
public abstract class PlayerStateFlagMixin implements ZenInfectedFlag {
    @Unique private boolean zen_infected;
    /**
     * The limb angle keeps growing because the update mixin adds to it; it starts at 0 only on a
     * fresh state instance.
     */
    @Unique private float zen_limbAngle;
    @Unique private float zen_limbDistance;
    @Unique private float zen_headYaw;
    @Unique private float zen_pitch;
    /**
     * The UUID stays null until the first state update, and the disguise render mixin skips a
     * state with a null UUID.
     */
    @Unique private UUID zen_uuid;
    /**
     * The stack fields start at field_8037, so a getter called before any setter still returns a
     * non-null value.
     */
    @Unique private class_1799 zen_mainHand = class_1799.field_8037;
    @Unique private class_1799 zen_offHand  = class_1799.field_8037;
    @Unique private class_1799 zen_head     = class_1799.field_8037;

    @Override public boolean zen$isInfected() { return zen_infected; }
    @Override public void zen$setInfected(boolean value) { zen_infected = value; }

    @Override public float zen$getLimbAngle() { return zen_limbAngle; }
    @Override public void zen$setLimbAngle(float value) { zen_limbAngle = value; }

    @Override public float zen$getLimbDistance() { return zen_limbDistance; }
    @Override public void zen$setLimbDistance(float value) { zen_limbDistance = value; }

    @Override public float zen$getHeadYaw() { return zen_headYaw; }
    @Override public void zen$setHeadYaw(float value) { zen_headYaw = value; }

    @Override public float zen$getPitch() { return zen_pitch; }
    @Override public void zen$setPitch(float value) { zen_pitch = value; }

    /**
     * The getter guards against null as well, so callers can use the result without checking it.
     */
    @Override public class_1799 zen$getMainHand() {
        return zen_mainHand == null ? class_1799.field_8037 : zen_mainHand;
    }
    /**
     * The setter maps null to field_8037; for example, setMainHand(null) followed by getMainHand()
     * returns field_8037.
     */
    @Override public void zen$setMainHand(class_1799 stack) {
        zen_mainHand = stack == null ? class_1799.field_8037 : stack;
    }

    @Override public class_1799 zen$getOffHand() {
        return zen_offHand == null ? class_1799.field_8037 : zen_offHand;
    }
    @Override public void zen$setOffHand(class_1799 stack) {
        zen_offHand = stack == null ? class_1799.field_8037 : stack;
    }

    @Override public class_1799 zen$getHeadStack() {
        return zen_head == null ? class_1799.field_8037 : zen_head;
    }
    @Override public void zen$setHeadStack(class_1799 stack) {
        zen_head = stack == null ? class_1799.field_8037 : stack;
    }

    /**
     * Unlike the stack accessors, the UUID has no default, so callers must handle null.
     */
    @Override public UUID zen$getUuid() { return zen_uuid; }
    @Override public void zen$setUuid(UUID id) { zen_uuid = id; }
}
