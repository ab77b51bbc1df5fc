/* Stand-in for Minecraft's CustomPacketPayload: only the members ZenaMod calls. */
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel of a payload. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
