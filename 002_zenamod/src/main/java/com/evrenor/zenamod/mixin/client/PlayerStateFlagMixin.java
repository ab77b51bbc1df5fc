/*
 * Adds ZenInfectedFlag storage to every class_10055 render state: a disguise flag, head yaw,
 * pitch, the UUID, and three item stacks. LivingRendererUpdateStateMixin writes these fields, and
 * the renderer mixins read them back. @Unique keeps the added fields apart from members of the
 * target class.
 */
package com.evrenor.zenamod.mixin.client;

import com.evrenor.zenamod.client.disguise.ZenInfectedFlag;

import java.util.UUID;

import net.minecraft.class_10055;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10055.class)
public abstract class PlayerStateFlagMixin implements ZenInfectedFlag {

	@Unique private boolean zen_infected;
	@Unique private float zen_headYaw;
	@Unique private float zen_pitch;
	/**
	 * No default is set, so it stays null until zen$setUuid runs; readers check for null before
	 * looking it up.
	 */
	@Unique private UUID zen_uuid;
	/**
	 * The stacks start at class_1799.field_8037, and every setter maps null to it, so the three
	 * stack getters never return null.
	 */
	@Unique private class_1799 zen_mainHand = class_1799.field_8037;
	@Unique private class_1799 zen_offHand = class_1799.field_8037;
	@Unique private class_1799 zen_head = class_1799.field_8037;

	@Override
	public boolean zen$isInfected() {
		return zen_infected;
	}

	@Override
	public void zen$setInfected(boolean v) {
		zen_infected = v;
	}

	@Override
	public float zen$getHeadYaw() {
		return zen_headYaw;
	}

	@Override
	public void zen$setHeadYaw(float v) {
		zen_headYaw = v;
	}

	@Override
	public float zen$getPitch() {
		return zen_pitch;
	}

	@Override
	public void zen$setPitch(float v) {
		zen_pitch = v;
	}

	@Override
	public class_1799 zen$getMainHand() {
		return zen_mainHand == null ? class_1799.field_8037 : zen_mainHand;
	}

	@Override
	public void zen$setMainHand(class_1799 stack) {
		zen_mainHand = stack == null ? class_1799.field_8037 : stack;
	}

	@Override
	public class_1799 zen$getOffHand() {
		return zen_offHand == null ? class_1799.field_8037 : zen_offHand;
	}

	@Override
	public void zen$setOffHand(class_1799 stack) {
		zen_offHand = stack == null ? class_1799.field_8037 : stack;
	}

	@Override
	public class_1799 zen$getHeadStack() {
		return zen_head == null ? class_1799.field_8037 : zen_head;
	}

	@Override
	public void zen$setHeadStack(class_1799 stack) {
		zen_head = stack == null ? class_1799.field_8037 : stack;
	}

	@Override
	public UUID zen$getUuid() {
		return zen_uuid;
	}

	@Override
	public void zen$setUuid(UUID uuid) {
		// Null is accepted and stored as is.
		zen_uuid = uuid;
	}
}
