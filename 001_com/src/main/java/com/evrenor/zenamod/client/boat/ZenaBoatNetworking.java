package com.evrenor.zenamod.client.boat;

import com.evrenor.zenamod.client.boat.net.ClientboundContextPacket;
import com.evrenor.zenamod.client.boat.net.ClientboundSettingsPacket;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Intégration réseau du module bateau avec le canal {@code openboatutils} du
 * serveur, active uniquement lorsque {@link ZenaBoatGate} est ouvert.
 *
 * <p>Le module bateau réutilise les identifiants et les payloads
 * OpenBoatUtils :</p>
 * <ul>
 *     <li>PLAY serverbound/clientbound : {@code openboatutils:settings}</li>
 *     <li>PLAY serverbound/clientbound : {@code openboatutils:context}</li>
 *     <li>CONFIGURATION serverbound :
 *             {@code openboatutils:configuration} — envoi du handshake de
 *             version pendant la phase de configuration.</li>
 * </ul>
 */
public final class ZenaBoatNetworking {

    /** {@code true} une fois les canaux enregistrés. */
    private static boolean registered = false;

    private ZenaBoatNetworking() {
    }

    /** Initialise l'instance du module et la plomberie réseau. */
    public static void init() {
        // With OpenBoatUtils present, the instance is still created, so callers of
        // ZenaBoatUtils.instance keep working, but no channel or listener is registered.
        if (FabricLoader.getInstance().isModLoaded("openboatutils")) {
            // Si OpenBoatUtils est installé, on lui laisse les canaux
            // openboatutils:* ; seule l'instance du module est créée.
            ZenaBoatUtils.LOG.warn("OpenBoatUtils détecté : module bateau SolmareMod désactivé (canaux laissés au mod d'origine).");
            new ZenaBoatUtils();
            return;
        }

        // Crée l'instance du module.
        new ZenaBoatUtils();

        // Each id is registered in both directions because the same payload type is both sent and
        // received.
        PayloadTypeRegistry.clientboundPlay().register(SettingsPayload.ID, SettingsPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SettingsPayload.ID, SettingsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ContextPayload.ID, ContextPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ContextPayload.ID, ContextPayload.CODEC);
        PayloadTypeRegistry.clientboundConfiguration().register(ConfigPayload.ID, ConfigPayload.CODEC);
        PayloadTypeRegistry.serverboundConfiguration().register(ConfigPayload.ID, ConfigPayload.CODEC);

        // Set only after the payload types exist, so the send helpers do nothing when registration
        // was skipped.
        registered = true;

        ClientPlayNetworking.registerGlobalReceiver(SettingsPayload.ID,
                (SettingsPayload p, ClientPlayNetworking.Context ctx) -> {
                    // Packets that arrive while the gate is closed are dropped without being read.
                    if (!ZenaBoatGate.isAllowed()) return;
                    // Wraps the payload's bytes for the handler; release runs in finally even if
                    // the handler throws.
                    FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(p.data()));
                    try { ClientboundSettingsPacket.handlePacket(buf); } finally { buf.release(); }
                });

        ClientPlayNetworking.registerGlobalReceiver(ContextPayload.ID,
                (ContextPayload p, ClientPlayNetworking.Context ctx) -> {
                    if (!ZenaBoatGate.isAllowed()) return;
                    FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(p.data()));
                    try { ClientboundContextPacket.handlePacket(buf); } finally { buf.release(); }
                });

        // Handshake de version côté CONFIGURATION.
        ClientConfigurationConnectionEvents.START.register((handler, client) -> {
            // The gate is refreshed here because configuration runs before JOIN, and the handshake
            // depends on it.
            ZenaBoatGate.refresh();
            if (!ZenaBoatGate.isAllowed()) return;
            try {
                // A send failure is logged and does not interrupt the configuration phase.
                ClientConfigurationNetworking.send(new ConfigPayload(buildVersionPacket()));
            } catch (Exception e) {
                ZenaBoatUtils.LOG.warn("Envoi du handshake boatutils (configuration) impossible : {}", e.getMessage());
            }
        });

        // Recalcul de l'autorisation et négociation de version dès que le joueur
        // rejoint un monde.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Refreshed again on join, then the settings are reset before the version is sent, so
            // the session starts from the reset state.
            ZenaBoatGate.refresh();
            ZenaBoatUtils.instance.resetAll();
            if (ZenaBoatGate.isAllowed()) {
                sendVersionPacket();
            }
        });

        // Remise à l'état neutre à la déconnexion.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // The gate is closed first, so any send attempted during the cleanup below is a no-op.
            ZenaBoatGate.reset();
            ZenaBoatUtils.instance.resetAll();
            ZenaBoatUtils.instance.dropAllContextStores();
            ZenaBoatUtils.instance.setActiveContext(null);
        });

        ZenaBoatUtils.LOG.info("Module bateau initialisé (protocole OpenBoatUtils v{}, verrou Solmare actif)", 22);
    }

    /** Envoie le paquet de version C2S du protocole. */
    public static void sendVersionPacket() {
        sendSettingsC2S(buildVersionPacket());
    }

    /** Construit le paquet "version" C2S : short 0 + int version (22) + bool false. */
    private static byte[] buildVersionPacket() {
        // Layout: short 0 (2 bytes), int 22 (4 bytes), boolean false (1 byte), for 7 bytes in
        // total.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            buf.writeShort(0);
            buf.writeInt(22);
            buf.writeBoolean(false);
            // The bytes are copied out before release, so the returned array outlives the buffer.
            return readAll(buf);
        } finally {
            buf.release();
        }
    }

    /** Envoie un paquet {@code openboatutils/settings} C2S si le verrou est ouvert. */
    public static void sendSettingsC2S(byte[] data) {
        // Does nothing before registration, when OpenBoatUtils owns the channels, or while the
        // gate is closed.
        if (!registered || !ZenaBoatGate.isAllowed()) return;
        try {
            ClientPlayNetworking.send(new SettingsPayload(data));
        } catch (Exception e) {
            // Send errors are only logged; the caller never sees an exception.
            ZenaBoatUtils.LOG.warn("Envoi paquet boatutils/settings impossible : {}", e.getMessage());
        }
    }

    /** Envoie un paquet {@code openboatutils/context} C2S si le verrou est ouvert. */
    public static void sendContextC2S(byte[] data) {
        if (!registered || !ZenaBoatGate.isAllowed()) return;
        try {
            ClientPlayNetworking.send(new ContextPayload(data));
        } catch (Exception e) {
            ZenaBoatUtils.LOG.warn("Envoi paquet boatutils/context impossible : {}", e.getMessage());
        }
    }

    private static byte[] readAll(FriendlyByteBuf buf) {
        // Copies every readable byte and advances the reader index to the end.
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    public record SettingsPayload(byte[] data) implements CustomPacketPayload {
        public static final Type<SettingsPayload> ID = new Type<>(
                Identifier.fromNamespaceAndPath("openboatutils", "settings"));
        public static final StreamCodec<FriendlyByteBuf, SettingsPayload> CODEC = StreamCodec.ofMember(
                SettingsPayload::write, SettingsPayload::read);

        private static SettingsPayload read(FriendlyByteBuf buf) {
            // The body is the raw remainder of the buffer with no length prefix; an empty body
            // gives an empty array.
            byte[] data = new byte[buf.readableBytes()];
            buf.readBytes(data);
            return new SettingsPayload(data);
        }

        private void write(FriendlyByteBuf buf) {
            // Written without a length prefix, mirroring read.
            buf.writeBytes(this.data);
        }

        @Override public Type<SettingsPayload> type() { return ID; }
    }

    public record ContextPayload(byte[] data) implements CustomPacketPayload {
        public static final Type<ContextPayload> ID = new Type<>(
                Identifier.fromNamespaceAndPath("openboatutils", "context"));
        public static final StreamCodec<FriendlyByteBuf, ContextPayload> CODEC = StreamCodec.ofMember(
                ContextPayload::write, ContextPayload::read);

        private static ContextPayload read(FriendlyByteBuf buf) {
            // Same raw, unprefixed format as SettingsPayload.
            byte[] data = new byte[buf.readableBytes()];
            buf.readBytes(data);
            return new ContextPayload(data);
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeBytes(this.data);
        }

        @Override public Type<ContextPayload> type() { return ID; }
    }

    /**
     * Canal {@code openboatutils:configuration} utilisé pour le handshake de
     * version pendant la phase de configuration (C2S).
     */
    public record ConfigPayload(byte[] data) implements CustomPacketPayload {
        public static final Type<ConfigPayload> ID = new Type<>(
                Identifier.fromNamespaceAndPath("openboatutils", "configuration"));
        public static final StreamCodec<FriendlyByteBuf, ConfigPayload> CODEC = StreamCodec.ofMember(
                ConfigPayload::write, ConfigPayload::read);

        private static ConfigPayload read(FriendlyByteBuf buf) {
            // Same raw format; registered in both directions, although only the client sends it
            // here.
            byte[] data = new byte[buf.readableBytes()];
            buf.readBytes(data);
            return new ConfigPayload(data);
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeBytes(this.data);
        }

        @Override public Type<ConfigPayload> type() { return ID; }
    }
}
