/* Stand-in helper (no Fabric counterpart): encodes and decodes payloads with their registered codec. */
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

final class PayloadWire {
    private PayloadWire() {}

    /** Encodes with the codec registered in registry; throws when the channel is not registered there. */
    @SuppressWarnings("unchecked")
    static byte[] encode(PayloadTypeRegistry registry, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<? super FriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<? super FriendlyByteBuf, CustomPacketPayload>) registry.codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered");
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            byte[] out = new byte[buf.readableBytes()];
            buf.readBytes(out);
            return out;
        } finally {
            buf.release();
        }
    }

    /** Decodes with the codec registered in registry, or returns null when the channel is unknown. */
    static CustomPacketPayload decode(PayloadTypeRegistry registry, Identifier id, byte[] data) {
        StreamCodec<? super FriendlyByteBuf, ? extends CustomPacketPayload> codec = registry.codec(id);
        if (codec == null) return null;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        try {
            return codec.decode(buf);
        } finally {
            buf.release();
        }
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        return sb.toString();
    }
}
