/*
 * Accessor pairs that let an object carry an infected flag, limb angle and distance, head yaw,
 * pitch, main-hand, off-hand and head item stacks, and a UUID. DisguiseRenderers casts player
 * render states to this type and reads the three stacks, treating null as no item.
 */
package com.evrenor.zenamod.client.infected;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

@Environment(EnvType.CLIENT)

public interface ZenInfectedFlag {

	boolean zen$isInfected();

	void zen$setInfected(boolean v);

	float zen$getLimbAngle();

	void zen$setLimbAngle(float v);

	float zen$getLimbDistance();

	void zen$setLimbDistance(float v);

	float zen$getHeadYaw();

	void zen$setHeadYaw(float v);

	float zen$getPitch();

	void zen$setPitch(float v);

	class_1799 zen$getMainHand();

	void zen$setMainHand(class_1799 stack);

	class_1799 zen$getOffHand();

	void zen$setOffHand(class_1799 stack);

	class_1799 zen$getHeadStack();

	void zen$setHeadStack(class_1799 stack);

	UUID zen$getUuid();

	void zen$setUuid(UUID uuid);
}
