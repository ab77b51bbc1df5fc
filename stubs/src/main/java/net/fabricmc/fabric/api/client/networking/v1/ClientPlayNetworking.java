/*
 * Stand-in for Fabric API's ClientPlayNetworking: only the members ZenaMod calls, plus the host's
 * side. send() encodes with the serverbound play codec and prints "send <namespace:path> <hex>"
 * through standin.Out. Host: setConnected(true/false) around a session (send throws while not
 * connected, as in game), receive(channel, bytes) decodes with the clientbound play codec and calls
 * the registered receiver.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static volatile boolean connected;

    private ClientPlayNetworking() {}

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        PacketSender responseSender();
    }

    /** Returns false when a receiver is already registered for the channel. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        // Fabric throws here when no payload type is registered for the id; this stub only reports
        // 'no codec' later, in receive.
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        // Only the host's setConnected flag is checked; Fabric checks for a live play network
        // handler.
        if (!connected) throw new IllegalStateException("Cannot send packets when not in game!");
        byte[] data = PayloadWire.encode(PayloadTypeRegistry.serverboundPlay(), payload);
        standin.Out.line("send " + payload.type().id() + " " + PayloadWire.hex(data));
    }

    /** Host: marks the play connection open or closed. */
    public static void setConnected(boolean value) { connected = value; }

    public static boolean isConnected() { return connected; }

    /**
     * Host: a server payload on channel ("namespace:path"). Returns false (and prints why) when the
     * channel has no codec or no receiver.
     */
    @SuppressWarnings("unchecked")
    public static boolean receive(String channel, byte[] data) {
        Identifier id = Identifier.parse(channel);
        CustomPacketPayload payload = PayloadWire.decode(PayloadTypeRegistry.clientboundPlay(), id, data);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (payload == null || handler == null) {
            standin.Out.line("recv " + id + " ignored (no " + (payload == null ? "codec" : "receiver") + ")");
            return false;
        }
        handler.receive(payload, new Context() {
            @Override public Minecraft client() { return Minecraft.getInstance(); }
            @Override public PacketSender responseSender() { return ClientPlayNetworking::send; }
        });
        return true;
    }
}
