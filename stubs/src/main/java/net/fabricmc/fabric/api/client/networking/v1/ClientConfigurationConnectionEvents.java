/*
 * Stand-in for Fabric API's ClientConfigurationConnectionEvents: only the event ZenaMod uses. The
 * handler (Minecraft's configuration packet listener, unused by ZenaMod) is an Object here.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientConfigurationConnectionEvents {
    private ClientConfigurationConnectionEvents() {}

    /** The configuration phase begins; configuration packets can be sent. */
    public static final Event<Start> START = new Event<>(listeners -> (handler, client) -> {
        for (Start l : listeners) l.onConfigurationStart(handler, client);
    });

    @FunctionalInterface
    public interface Start {
        void onConfigurationStart(Object handler, Minecraft client);
    }
}
