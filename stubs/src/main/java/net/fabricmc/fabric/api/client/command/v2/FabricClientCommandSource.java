/* Stand-in for Fabric API's FabricClientCommandSource: only the members ZenaMod calls. */
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
    /** Shown to the player in chat. */
    void sendFeedback(Component message);

    /** Shown to the player in chat, as an error. */
    void sendError(Component message);

    Minecraft getClient();
}
