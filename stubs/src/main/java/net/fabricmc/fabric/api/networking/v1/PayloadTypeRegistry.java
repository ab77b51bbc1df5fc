/*
 * Stand-in for Fabric API's PayloadTypeRegistry: one registry for each direction and phase, each
 * a map channel -> codec.
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry CLIENTBOUND_PLAY = new PayloadTypeRegistry("clientbound play");
    private static final PayloadTypeRegistry SERVERBOUND_PLAY = new PayloadTypeRegistry("serverbound play");
    private static final PayloadTypeRegistry CLIENTBOUND_CONFIGURATION = new PayloadTypeRegistry("clientbound configuration");
    private static final PayloadTypeRegistry SERVERBOUND_CONFIGURATION = new PayloadTypeRegistry("serverbound configuration");

    private final String name;
    private final Map<Identifier, StreamCodec<? super FriendlyByteBuf, ? extends CustomPacketPayload>> codecs =
            new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String name) { this.name = name; }

    public static PayloadTypeRegistry clientboundPlay() { return CLIENTBOUND_PLAY; }

    public static PayloadTypeRegistry serverboundPlay() { return SERVERBOUND_PLAY; }

    public static PayloadTypeRegistry clientboundConfiguration() { return CLIENTBOUND_CONFIGURATION; }

    public static PayloadTypeRegistry serverboundConfiguration() { return SERVERBOUND_CONFIGURATION; }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super FriendlyByteBuf, T> codec) {
        // This register returns nothing, whereas Fabric API's register returns the payload type
        // paired with its codec.
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered in " + name);
        }
    }

    /** The codec registered for a channel, or null. */
    public StreamCodec<? super FriendlyByteBuf, ? extends CustomPacketPayload> codec(Identifier id) {
        return codecs.get(id);
    }
}
