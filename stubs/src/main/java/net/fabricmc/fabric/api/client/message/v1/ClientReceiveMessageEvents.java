/*
 * Stand-in for Fabric API's ClientReceiveMessageEvents: only the events ZenaMod uses. The signed
 * message, sender profile and chat type of CHAT (unused by ZenaMod) are Objects here.
 */
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {}

    /** A player chat message was shown. */
    public static final Event<Chat> CHAT = new Event<>(listeners -> (message, signedMessage, sender, params, time) -> {
        for (Chat l : listeners) l.onReceiveChatMessage(message, signedMessage, sender, params, time);
    });

    /** A system (game) message was shown, in chat or, when overlay is true, in the action bar. */
    public static final Event<Game> GAME = new Event<>(listeners -> (message, overlay) -> {
        for (Game l : listeners) l.onReceiveGameMessage(message, overlay);
    });

    @FunctionalInterface
    public interface Chat {
        void onReceiveChatMessage(Component message, Object signedMessage, Object sender, Object params,
                                  Instant receptionTimestamp);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }
}
