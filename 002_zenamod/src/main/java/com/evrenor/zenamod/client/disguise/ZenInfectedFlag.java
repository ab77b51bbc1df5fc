/*
 * Declares accessor pairs for an infected flag, head yaw, pitch, main-hand, off-hand and head item
 * stacks, and a UUID. DisguiseRenderers casts render states to this type and reads only the three
 * stack getters, treating a null result as empty.
 */
package com.evrenor.zenamod.client.disguise;

public interface ZenInfectedFlag {
    boolean zen$isInfected();
    void zen$setInfected(boolean v);

    float zen$getHeadYaw();
    void zen$setHeadYaw(float yaw);

    float zen$getPitch();
    void zen$setPitch(float pitch);

    net.minecraft.class_1799 zen$getMainHand();
    void zen$setMainHand(net.minecraft.class_1799 stack);

    net.minecraft.class_1799 zen$getOffHand();
    void zen$setOffHand(net.minecraft.class_1799 stack);

    net.minecraft.class_1799 zen$getHeadStack();
    void zen$setHeadStack(net.minecraft.class_1799 stack);

    java.util.UUID zen$getUuid();
    void zen$setUuid(java.util.UUID uuid);
}
