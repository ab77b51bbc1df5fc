/* Stand-in for Minecraft's swing animation kind, held by humanoid render states. */
package net.minecraft.world.item;

public enum SwingAnimationType { NONE, WHACK, STAB }
