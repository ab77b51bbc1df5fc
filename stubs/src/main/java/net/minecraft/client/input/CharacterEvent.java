/* Stand-in for Minecraft's CharacterEvent: a typed character given to a screen. */
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
