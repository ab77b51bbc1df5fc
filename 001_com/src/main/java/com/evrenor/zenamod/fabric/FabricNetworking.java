/*
 * Connects four raw-byte plugin channels to Fabric client networking and to the mod's handlers.
 * init must run once at startup. For each channel it registers the payload type in both directions
 * and installs a global receiver that forwards the byte array to the matching handler; for ZenaWeb
 * and Race it also plugs a send callback into the handler class. Connection events then drive each
 * session: joining sends hellos and feature states, and disconnecting resets every subsystem's
 * per-session state. All four records share one codec that copies the whole packet body as bytes.
 */
package com.evrenor.zenamod.fabric;

import com.evrenor.zenamod.client.ZenamodCommon;
import com.evrenor.zenamod.client.boat.ZenaBoatGate;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.network.DisguisePackets;
import com.evrenor.zenamod.client.network.ModQoLPackets;
import com.evrenor.zenamod.client.platform.PlatformHelper;
import com.evrenor.zenamod.client.race.BoatCam;
import com.evrenor.zenamod.client.race.RaceHudWeb;
import com.evrenor.zenamod.client.race.ZenaRaceClient;
import com.evrenor.zenamod.client.web.ZenaCef;
import com.evrenor.zenamod.client.web.ZenaWebFallback;
import com.evrenor.zenamod.client.web.ZenaWebPackets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric networking bootstrap — registers ModQoL, Disguise, ZenaWeb and Race channels.
 */
public class FabricNetworking {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/FabricNet");

    /**
     * The common instance is only read later, inside the JOIN callback, for its config and its
     * join reset.
     */
    public static void init(ZenamodCommon common) {
        // Register ModQoL channel types
        PayloadTypeRegistry.clientboundPlay().register(ModQoLPayload.ID, ModQoLPayload.CODEC);
        // Registering both directions lets the same record be received and sent. The receiver
        // below depends on the type already being registered.
        PayloadTypeRegistry.serverboundPlay().register(ModQoLPayload.ID, ModQoLPayload.CODEC);

        // Register global receiver for ModQoL packets from server
        ClientPlayNetworking.registerGlobalReceiver(ModQoLPayload.ID, (payload, context) -> {
            // The receiver only forwards the bytes and does no thread handoff itself;
            // ZenaWebPackets, for one, moves to the client thread on its own.
            ModQoLPackets.handleServerPacket(payload.data());
        });

        // Register Disguise channel (zombiedis:disguise)
        PayloadTypeRegistry.clientboundPlay().register(DisguisePayload.ID, DisguisePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DisguisePayload.ID, DisguisePayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(DisguisePayload.ID, (payload, context) -> {
            DisguisePackets.handlePacket(payload.data());
        });

        // Register ZenaWeb channel (zenaweb:main) — toujours enregistré ; en cas
        // de conflit CEF (ZenaCef.isConflicted()), le traitement passe par le fallback.
        PayloadTypeRegistry.clientboundPlay().register(ZenaWebPayload.ID, ZenaWebPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ZenaWebPayload.ID, ZenaWebPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(ZenaWebPayload.ID, (payload, context) -> {
            ZenaWebPackets.handleServerPacket(payload.data());
        });
        // Once this is set, ZenaWebPackets.sendToServer goes out on this channel. A failed send is
        // logged rather than thrown back into the caller.
        ZenaWebPackets.setSender(data -> {
            try {
                ClientPlayNetworking.send(new ZenaWebPayload(data));
            } catch (Exception e) {
                LOGGER.warn("Failed to send ZenaWeb packet: {}", e.getMessage());
            }
        });

        // Register Race channel (zenamod:race)
        PayloadTypeRegistry.clientboundPlay().register(RacePayload.ID, RacePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RacePayload.ID, RacePayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(RacePayload.ID, (payload, context) -> {
            ZenaRaceClient.handleServerPacket(payload.data());
        });
        // Race sends use the same catch-and-log policy, on their own channel.
        ZenaRaceClient.setSender(data -> {
            try {
                ClientPlayNetworking.send(new RacePayload(data));
            } catch (Exception e) {
                LOGGER.warn("Failed to send race packet: {}", e.getMessage());
            }
        });

        // Reset on disconnect + send Hello on login
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // The ModQoL hello is sent first, so it goes out ahead of the compass and recap states
            // sent further down.
            ModQoLPackets.sendHello();
            // Le hello zenaweb n'est envoyé que si le navigateur CEF intégré
            // n'est pas en conflit ; sinon le serveur garde les GUI classiques.
            if (ZenaCef.isConflicted()) {
                LOGGER.info("Hello zenaweb non envoyé (conflit CEF : {}) — GUI classiques côté serveur.",
                        ZenaCef.conflictReason());
            } else {
                ZenaWebPackets.sendToServer("hello:" + PlatformHelper.getModVersion());
            }
            // Sync compass + recap states after Hello
            ZenaConfig config = common.getConfig();
            // With a null config, no feature states are sent and the race_hud check below is
            // skipped as well.
            if (config != null) {
                ModQoLPackets.sendCompassState(config.isFeatureEnabled("compass_overlay"));
                ModQoLPackets.sendRecapState(config.isFeatureEnabled("recap_screen"));
            }
            // The gate is refreshed on every join before it is checked, so the race hello depends
            // on the current state and not on the previous session's.
            ZenaBoatGate.refresh();
            if (ZenaBoatGate.isAllowed()) {
                ZenaRaceClient.sendHello();
                // HUD de course désactivé si la fonctionnalité "race_hud" est coupée.
                if (config != null && !config.isFeatureEnabled("race_hud")) {
                    // Only the disabled state is ever sent; when race_hud is on, nothing is sent
                    // here.
                    ZenaRaceClient.sendHudState(false);
                }
            }
            // onJoinReset runs last, after all join messages have been handed to the senders.
            common.onJoinReset();
        });
        // Disconnect clears per-session state in every subsystem, including the fallback session
        // and the race HUD, so the next JOIN starts from a reset state.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ModQoLPackets.resetState();
            DisguisePackets.onDisconnect();
            ZenaWebFallback.resetSession();
            ZenaRaceClient.reset();
            RaceHudWeb.reset();
            BoatCam.reset();
        });

        LOGGER.info("Fabric networking initialized");
    }

    /** Send a ModQoL packet to the server via Fabric networking. */
    public static void sendModQoLPacket(byte[] data) {
        // Uses the same catch-and-log policy as the callbacks set in init, so callers never
        // receive a send exception.
        try {
            ClientPlayNetworking.send(new ModQoLPayload(data));
        } catch (Exception e) {
            LOGGER.warn("Failed to send ModQoL packet: {}", e.getMessage());
        }
    }

    // ---- Custom Payload Records  ----

    public record ModQoLPayload(byte[] data) implements CustomPacketPayload {
        /**
         * The namespace and path together form the channel id that the other side must use for
         * these bytes.
         */
        public static final Type<ModQoLPayload> ID = new Type<>(
                Identifier.fromNamespaceAndPath("evrenor", "modqol"));
        public static final StreamCodec<FriendlyByteBuf, ModQoLPayload> CODEC =
                StreamCodec.ofMember(ModQoLPayload::write, ModQoLPayload::read);
        private static ModQoLPayload read(FriendlyByteBuf buf) {
            // Reads every remaining byte with no length prefix, so the array is exactly the packet
            // body; write mirrors this by writing the bytes unchanged.
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new ModQoLPayload(bytes);
        }
        private void write(FriendlyByteBuf buf) {
            buf.writeBytes(data);
        }
        @Override
        public Type<ModQoLPayload> type() {
            return ID;
        }
    }

    /**
     * Same raw-bytes layout as ModQoLPayload, on the zenamod:race channel that ZenaRaceClient
     * reads and sends through.
     */
    public record RacePayload(byte[] data) implements CustomPacketPayload {
        public static final Type<RacePayload> ID = new Type<>(
                Identifier.fromNamespaceAndPath("zenamod", "race"));
        public static final StreamCodec<FriendlyByteBuf, RacePayload> CODEC =
                StreamCodec.ofMember(RacePayload::write, RacePayload::read);
        private static RacePayload read(FriendlyByteBuf buf) {
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new RacePayload(bytes);
        }
        private void write(FriendlyByteBuf buf) {
            buf.writeBytes(data);
        }
        @Override
        public Type<RacePayload> type() {
            return ID;
        }
    }

    /**
     * Same raw-bytes layout, on zenaweb:main; the first byte of the array is the action code that
     * ZenaWebPackets switches on.
     */
    public record ZenaWebPayload(byte[] data) implements CustomPacketPayload {
        public static final Type<ZenaWebPayload> ID = new Type<>(
                Identifier.fromNamespaceAndPath("zenaweb", "main"));
        public static final StreamCodec<FriendlyByteBuf, ZenaWebPayload> CODEC =
                StreamCodec.ofMember(ZenaWebPayload::write, ZenaWebPayload::read);
        private static ZenaWebPayload read(FriendlyByteBuf buf) {
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new ZenaWebPayload(bytes);
        }
        private void write(FriendlyByteBuf buf) {
            buf.writeBytes(data);
        }
        @Override
        public Type<ZenaWebPayload> type() {
            return ID;
        }
    }

    /**
     * Same raw-bytes layout, on zombiedis:disguise. This channel is only received here; init
     * installs no send callback for it.
     */
    public record DisguisePayload(byte[] data) implements CustomPacketPayload {
        public static final Type<DisguisePayload> ID = new Type<>(
                Identifier.fromNamespaceAndPath("zombiedis", "disguise"));
        public static final StreamCodec<FriendlyByteBuf, DisguisePayload> CODEC =
                StreamCodec.ofMember(DisguisePayload::write, DisguisePayload::read);
        private static DisguisePayload read(FriendlyByteBuf buf) {
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new DisguisePayload(bytes);
        }
        private void write(FriendlyByteBuf buf) {
            buf.writeBytes(data);
        }
        @Override
        public Type<DisguisePayload> type() {
            return ID;
        }
    }
}
