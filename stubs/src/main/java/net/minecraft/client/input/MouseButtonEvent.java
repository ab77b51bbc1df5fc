/* Stand-in for Minecraft's MouseButtonEvent: a mouse button at a GUI position given to a screen. */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
}
