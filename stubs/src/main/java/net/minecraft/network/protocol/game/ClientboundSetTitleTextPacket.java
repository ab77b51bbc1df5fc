/* Stand-in for Minecraft's ClientboundSetTitleTextPacket: only the members ZenaMod calls. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetTitleTextPacket(Component text) {
}
