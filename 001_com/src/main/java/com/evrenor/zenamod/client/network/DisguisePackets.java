/*
 * Decodes a disguise payload of three strings (action, UUID text and mob id) and applies it to
 * DisguiseTracker, whose state onDisconnect wipes. A read failure, a malformed UUID or an unknown
 * action is logged and the payload dropped, and the tracker is left unchanged.
 */
package com.evrenor.zenamod.client.network;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads disguise packets. Each string is an MC-protocol length-prefixed string
 * (VarInt length + raw UTF-8 bytes) — NOT a Java writeUTF format.
 */
public class DisguisePackets {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Disguise");

    public static void handlePacket(byte[] data) {
        // Each of the three strings needs at least one length byte, so a shorter array cannot hold
        // a full payload.
        if (data == null || data.length < 3) return;
        try (ByteArrayInputStream bais = new ByteArrayInputStream(data);
             DataInputStream in = new DataInputStream(bais)) {
            String action = readMCString(in);
            String uuidStr = readMCString(in);
            // The mob id is read for both actions but only used by "disguise".
            String mobId   = readMCString(in);

            UUID uuid;
            try {
                uuid = UUID.fromString(uuidStr);
            } catch (IllegalArgumentException e) {
                LOGGER.warn("Invalid UUID in disguise packet: {}", uuidStr);
                return;
            }

            // The action match is exact and case-sensitive.
            switch (action) {
                case "disguise" -> {
                    DisguiseTracker.setDisguised(uuid, mobId);
                    LOGGER.info("Disguise: {} -> {}", uuidStr, mobId);
                }
                case "undisguise" -> {
                    DisguiseTracker.setUndisguised(uuid);
                    LOGGER.info("Undisguise: {}", uuidStr);
                }
                default -> LOGGER.warn("Unknown disguise action: {}", action);
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to parse disguise packet: {}", e.getMessage());
        }
    }

    /**
     * Empties the tracker when the connection ends, so no disguise outlives the session.
     */
    public static void onDisconnect() {
        DisguiseTracker.clear();
    }

    // --- MC protocol string reading (VarInt length prefix + UTF-8) ---

    private static int readVarInt(DataInputStream in) throws IOException {
        int value = 0, position = 0;
        byte currentByte;
        do {
            currentByte = in.readByte();
            // Each byte carries seven value bits, lowest group first, and its high bit flags that
            // another byte follows: bytes 0xAC 0x02 give 44 + 2 × 128 = 300.
            value |= (currentByte & 0x7f) << position;
            position += 7;
            // The check runs after every byte, so a fifth byte always throws and at most four
            // bytes (values below 2^28) are accepted.
            if (position >= 32) throw new IOException("VarInt too big");
        } while ((currentByte & 0x80) != 0);
        return value;
    }

    private static String readMCString(DataInputStream in) throws IOException {
        int length = readVarInt(in);
        // readNBytes stops at the end of the stream instead of throwing, so a short payload yields
        // a shorter string here.
        byte[] bytes = in.readNBytes(length);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
