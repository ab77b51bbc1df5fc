/* Stand-in for Minecraft's DisplaySlot: only the members ZenaMod calls. */
package net.minecraft.world.scores;

/**
 * Minecraft also has one sidebar slot per team colour; this enum has only these three.
 */
public enum DisplaySlot {
    LIST, SIDEBAR, BELOW_NAME
}
