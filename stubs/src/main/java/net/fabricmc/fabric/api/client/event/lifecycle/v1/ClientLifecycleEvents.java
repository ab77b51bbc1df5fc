/* Stand-in for Fabric API's ClientLifecycleEvents: the host fires CLIENT_STARTED and CLIENT_STOPPING. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    private ClientLifecycleEvents() {}

    public static final Event<ClientStarted> CLIENT_STARTED = new Event<>(listeners -> client -> {
        for (ClientStarted l : listeners) l.onClientStarted(client);
    });

    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(listeners -> client -> {
        for (ClientStopping l : listeners) l.onClientStopping(client);
    });

    @FunctionalInterface
    public interface ClientStarted {
        void onClientStarted(Minecraft client);
    }

    @FunctionalInterface
    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}
