/* Stand-in for Minecraft's PlayerScoreEntry (one score line): only the members ZenaMod calls. */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/** display is the text shown in place of the owner, or null. */
public record PlayerScoreEntry(String owner, int value, Component display) {}
