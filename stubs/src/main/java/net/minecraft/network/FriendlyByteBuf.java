/*
 * Stand-in for Minecraft's FriendlyByteBuf: a thin wrapper on a real netty ByteBuf, with only the
 * members ZenaMod calls (big-endian primitives and raw bytes).
 */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    /** The wrapped netty buffer. */
    public ByteBuf unwrap() { return source; }

    public int readableBytes() { return source.readableBytes(); }

    public FriendlyByteBuf readBytes(byte[] dst) { source.readBytes(dst); return this; }

    public FriendlyByteBuf writeBytes(byte[] src) { source.writeBytes(src); return this; }

    public byte readByte() { return source.readByte(); }

    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }

    public short readShort() { return source.readShort(); }

    public FriendlyByteBuf writeShort(int v) { source.writeShort(v); return this; }

    public int readInt() { return source.readInt(); }

    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }

    public float readFloat() { return source.readFloat(); }

    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }

    public double readDouble() { return source.readDouble(); }

    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }

    public int readVarInt() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = source.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
        return this;
    }

    /** A string: VarInt byte length, then UTF-8 bytes (at most 32767 characters). */
    public String readUtf() {
        int len = readVarInt();
        if (len < 0 || len > 32767 * 3) throw new IllegalStateException("String too long: " + len + " bytes");
        if (len > source.readableBytes()) throw new IndexOutOfBoundsException("String length " + len + " exceeds buffer");
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > 32767) throw new IllegalStateException("String too long: " + s.length() + " characters");
        return s;
    }

    /**
     * No length check in this stub; Minecraft's writeUtf throws when the string is longer than
     * 32767 characters or its UTF-8 bytes exceed three times that.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public boolean release() { return source.release(); }
}
