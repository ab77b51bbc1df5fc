/*
 * Stand-in for Fabric API's ClientConfigurationNetworking: only the members ZenaMod calls, plus the
 * host's side (same as ClientPlayNetworking, with the configuration-phase codecs): send() prints
 * "send <namespace:path> <hex>"; setConnected(...) while the configuration phase runs;
 * receive(channel, bytes) for server payloads.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientConfigurationNetworking {
    private static final Map<Identifier, ConfigurationPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static volatile boolean connected;

    private ClientConfigurationNetworking() {}

    @FunctionalInterface
    public interface ConfigurationPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        PacketSender responseSender();
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, ConfigurationPayloadHandler<T> handler) {
        // Fabric throws here when no payload type is registered for the id; this stub only reports
        // 'no codec' later, in receive.
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        // Only the host's setConnected flag is checked, not a live configuration connection as in
        // Fabric.
        if (!connected) throw new IllegalStateException("Cannot send packets when not in configuration phase!");
        byte[] data = PayloadWire.encode(PayloadTypeRegistry.serverboundConfiguration(), payload);
        standin.Out.line("send " + payload.type().id() + " " + PayloadWire.hex(data));
    }

    /** Host: marks the configuration phase open or closed. */
    public static void setConnected(boolean value) { connected = value; }

    /** Host: a server payload during configuration; false when the channel has no codec or receiver. */
    @SuppressWarnings("unchecked")
    public static boolean receive(String channel, byte[] data) {
        Identifier id = Identifier.parse(channel);
        CustomPacketPayload payload = PayloadWire.decode(PayloadTypeRegistry.clientboundConfiguration(), id, data);
        ConfigurationPayloadHandler<CustomPacketPayload> handler =
                (ConfigurationPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (payload == null || handler == null) {
            standin.Out.line("recv " + id + " ignored (no " + (payload == null ? "codec" : "receiver") + ")");
            return false;
        }
        handler.receive(payload, new Context() {
            @Override public Minecraft client() { return Minecraft.getInstance(); }
            @Override public PacketSender responseSender() { return ClientConfigurationNetworking::send; }
        });
        return true;
    }
}
