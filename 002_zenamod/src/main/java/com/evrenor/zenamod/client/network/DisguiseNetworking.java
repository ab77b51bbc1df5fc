/*
 * Registers the client side of a custom payload channel and applies each packet it receives to
 * DisguiseTracker. DisguisePayload carries the packet body as raw bytes, and handlePacket decodes
 * them in a fixed order of three length-prefixed strings (action, player UUID, mob id) using
 * readMCString and readVarInt. Disconnecting clears the tracker. init has to run before packets on
 * this channel can be decoded or handled.
 */
package com.evrenor.zenamod.client.network;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side networking for zombiedis:disguise plugin channel.
 * Listens for disguise state packets from the server and updates DisguiseTracker.
 */
public class DisguiseNetworking {
    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Disguise");

    public static void init() {
        // Register payload types for both S2C and C2S
        PayloadTypeRegistry.playS2C().register(DisguisePayload.ID, DisguisePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DisguisePayload.ID, DisguisePayload.CODEC);

        // Receive incoming disguise packets from the server
        ClientPlayNetworking.registerGlobalReceiver(DisguisePayload.ID, (payload, context) -> {
            LOGGER.info("Received disguise packet ({} bytes)", payload.data().length);
            handlePacket(payload.data());
        });

        // Clear disguise state on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Without this, disguises from one server session would stay in the tracker after
            // leaving it.
            DisguiseTracker.clear();
        });

        LOGGER.info("Disguise networking initialized");
    }

    private static void handlePacket(byte[] data) {
        // Three strings need at least one length byte each, so three bytes is the shortest body
        // that can parse, namely three empty strings.
        if (data == null || data.length < 3) {
            return;
        }

        try (ByteArrayInputStream bais = new ByteArrayInputStream(data);
             DataInputStream in = new DataInputStream(bais)) {

            // Reading past the end of the data makes readByte throw, and that IOException is
            // caught below, so a cut-off packet is logged and dropped.
            String action = readMCString(in);
            String uuidStr = readMCString(in);
            String mobId   = readMCString(in);

            UUID uuid;
            try {
                uuid = UUID.fromString(uuidStr);
            } catch (IllegalArgumentException e) {
                LOGGER.warn("Invalid UUID in disguise packet: {}", uuidStr);
                return;
            }

            // An undisguise packet still has to carry a mob id string for parsing to reach this
            // point, but its value is not used.
            switch (action) {
                case "disguise":
                    DisguiseTracker.setDisguised(uuid, mobId);
                    LOGGER.info("Disguise: {} -> {}", uuidStr, mobId);
                    break;
                case "undisguise":
                    DisguiseTracker.setUndisguised(uuid);
                    LOGGER.info("Undisguise: {}", uuidStr);
                    break;
                default:
                    LOGGER.warn("Unknown disguise action: {}", action);
                    break;
            }

        } catch (IOException e) {
            LOGGER.warn("Failed to parse disguise packet: {}", e.getMessage());
        }
    }

    // Minecraft's protocol uses VarInt-prefixed UTF-8 strings
    private static int readVarInt(DataInputStream in) throws IOException {
        int value = 0;
        int position = 0;
        byte currentByte;
        do {
            currentByte = in.readByte();
            // The low seven bits of each byte are placed above those already read; for bytes 0x96
            // then 0x01 this gives 22 plus 1 shifted left by 7, which is 150.
            value |= (currentByte & 0x7F) << position;
            position += 7;
            // The check runs after each byte, so a fifth byte throws even when it would end the
            // number, which keeps lengths below 2^28.
            if (position >= 32) {
                throw new IOException("VarInt too big");
            }
        } while ((currentByte & 0x80) != 0);
        return value;
    }

    private static String readMCString(DataInputStream in) throws IOException {
        int length = readVarInt(in);
        byte[] bytes = in.readNBytes(length);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * CustomPayload for the zombiedis:disguise channel.
     * Payload is: String action + String uuid + String mobId (Minecraft-style)
     */
    public record DisguisePayload(byte[] data) implements class_8710 {
        public static final class_8710.class_9154<DisguisePayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("zombiedis", "disguise"));

        /**
         * Writing copies the stored bytes out as they are, and reading takes every byte left in
         * the buffer, so a payload holds the whole packet body unparsed.
         */
        public static final class_9139<class_2540, DisguisePayload> CODEC = class_8710.method_56484(
                (value, buf) -> value.write(buf),
                buf -> read(buf)
        );

        private static DisguisePayload read(class_2540 buf) {
            byte[] bytes = new byte[buf.readableBytes()];
            buf.method_52979(bytes);
            return new DisguisePayload(bytes);
        }

        private void write(class_2540 buf) {
            buf.method_52983(data);
        }

        @Override
        public class_8710.class_9154<DisguisePayload> method_56479() {
            return ID;
        }
    }
}
