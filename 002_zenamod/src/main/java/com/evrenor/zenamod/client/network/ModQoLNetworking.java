package com.evrenor.zenamod.client.network;

import com.evrenor.zenamod.client.ZenamodClient;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.PlayerRole;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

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
 * Client side of the evrenor:modqol channel. Every packet starts with a one-byte type ID, followed
 * by fields in DataOutputStream format, with strings in the two-byte-length modified UTF-8 of
 * writeUTF.
 */
public class ModQoLNetworking {
    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Network");
    
    // Packets S2C (Serveur → Client)
    private static final byte PACKET_GAME_STATE = 0x01;
    private static final byte PACKET_SCENARIO_ANNOUNCE = 0x02;
    private static final byte PACKET_VICTORY = 0x03;
    private static final byte PACKET_TRACKER = 0x04;
    
    // Packets C2S (Client → Serveur)
    private static final byte PACKET_HELLO = 0x01;
    private static final byte PACKET_COMPASS_STATE = 0x02;
    
    private static final int ROLE_HUMAIN = 0;
    private static final int ROLE_ZOMBIE = 1;
    private static final int ROLE_ROI = 2;
    private static final int ROLE_FZ = 3;
    private static final int PHASE_WAITING = 0;
    private static final int PHASE_START = 1;
    private static final int PHASE_GAME = 2;
    private static final int PHASE_FINISH = 3;
    
    private static final String MOD_VERSION = "1.0.0";
    /**
     * Set only by GAME_STATE and TRACKER packets; VICTORY and SCENARIO_ANNOUNCE do not refresh it.
     */
    private static volatile boolean receivingFromServer = false;
    private static long lastServerPacketMs = 0;
    private static final long SERVER_TIMEOUT_MS = 5000;
    
    public static void init() {
        PayloadTypeRegistry.playS2C().register(ModQoLPayload.ID, ModQoLPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ModQoLPayload.ID, ModQoLPayload.CODEC);
        
        // Récepteur S2C
        ClientPlayNetworking.registerGlobalReceiver(ModQoLPayload.ID, (payload, context) -> {
            handleServerPacket(payload.data());
        });
        
        // HELLO au join
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // HELLO is sent before the compass state, both on every join. The compass state is
            // skipped while the client instance or its config is not ready.
            sendHello();
            ZenamodClient inst = ZenamodClient.getInstance();
            if (inst != null && inst.getConfig() != null) {
                sendCompassState(inst.getConfig().isFeatureEnabled("compass_overlay"));
            }
        });
        
        // Reset au leave
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Resetting here makes isReceivingFromServer false at once instead of after the
            // timeout.
            receivingFromServer = false;
            lastServerPacketMs = 0;
        });
        
        LOGGER.info("ModQoL networking initialized");
    }
    
    /**
     * True only while server packets keep arriving. More than 5000 ms after the last GAME_STATE or
     * TRACKER packet, it returns false and clears the flag. Example: last packet at 10000 ms, so a
     * check at 15001 ms returns false.
     */
    public static boolean isReceivingFromServer() {
        if (!receivingFromServer) return false;
        if (System.currentTimeMillis() - lastServerPacketMs > SERVER_TIMEOUT_MS) {
            receivingFromServer = false;
            return false;
        }
        return true;
    }
    
    private static void sendHello() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeByte(PACKET_HELLO);
            // writeUTF prefixes the string with a two-byte length, unlike the VarInt strings of
            // the disguise channel.
            out.writeUTF(MOD_VERSION);
            out.flush();
            ClientPlayNetworking.send(new ModQoLPayload(baos.toByteArray()));
            LOGGER.info("Sent HELLO to server (v{})", MOD_VERSION);
        } catch (IOException e) {
            LOGGER.warn("Failed to send HELLO: {}", e.getMessage());
        }
    }
    
    public static void sendCompassState(boolean enabled) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeByte(PACKET_COMPASS_STATE);
            out.writeBoolean(enabled);
            out.flush();
            ClientPlayNetworking.send(new ModQoLPayload(baos.toByteArray()));
        } catch (Exception e) {
            LOGGER.warn("Failed to send COMPASS_STATE: {}", e.getMessage());
        }
    }
    
    private static void handleServerPacket(byte[] data) {
        // An empty body has no type ID and is ignored. Bytes beyond the fields a handler reads are
        // left unread. Too few bytes end in EOFException, which is logged as a parse failure.
        if (data == null || data.length < 1) return;
        try (ByteArrayInputStream bais = new ByteArrayInputStream(data);
             DataInputStream in = new DataInputStream(bais)) {
            byte packetId = in.readByte();
            switch (packetId) {
                case PACKET_GAME_STATE -> handleGameState(in);
                case PACKET_SCENARIO_ANNOUNCE -> handleScenarioAnnounce(in);
                case PACKET_VICTORY -> handleVictory(in);
                case PACKET_TRACKER -> handleTracker(in);
                default -> LOGGER.warn("Unknown packet ID from server: 0x{}", String.format("%02X", packetId));
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to parse server packet: {}", e.getMessage());
        }
    }
    
    /**
     * Field order must match the server exactly: four ints, three strings, an int role, a double,
     * then three ints. Every field is read before any state changes, so a short packet leaves the
     * game state untouched.
     */
    private static void handleGameState(DataInputStream in) throws IOException {
        int phaseId = in.readInt();
        int remaining = in.readInt();
        int humansAlive = in.readInt();
        int zombiesAlive = in.readInt();
        String scenario1 = in.readUTF();
        String scenario2 = in.readUTF();
        String currentMap = in.readUTF();
        int roleId = in.readInt();
        double points = in.readDouble();
        int kills = in.readInt();
        int deaths = in.readInt();
        int assists = in.readInt();
        
        // The server counts as present even when the client instance or game state is missing,
        // because this is set before those checks.
        receivingFromServer = true;
        lastServerPacketMs = System.currentTimeMillis();
        
        ZenamodClient instance = ZenamodClient.getInstance();
        if (instance == null) return;
        GameState state = instance.getGameState();
        if (state == null) return;
        
        state.updateFromServer(
            phaseFromId(phaseId),
            remaining,
            humansAlive,
            zombiesAlive,
            scenario1,
            scenario2,
            currentMap,
            roleFromId(roleId),
            points,
            kills,
            deaths,
            assists
        );
    }
    
    private static void handleScenarioAnnounce(DataInputStream in) throws IOException {
        String scenarioName = in.readUTF();
        in.readUTF(); // description (non utilisée)
        
        ZenamodClient instance = ZenamodClient.getInstance();
        if (instance == null) return;
        GameState state = instance.getGameState();
        if (state == null) return;
        
        state.setLastAnnouncedScenario(scenarioName);
        state.setScenarioAnnouncedTimeMs(System.currentTimeMillis());
    }
    
    private static void handleVictory(DataInputStream in) throws IOException {
        int winnerId = in.readInt();
        int duration = in.readInt();
        int survivorKills = in.readInt();
        double survivorPoints = in.readDouble();
        
        ZenamodClient instance = ZenamodClient.getInstance();
        if (instance == null) return;
        GameState state = instance.getGameState();
        if (state == null) return;
        
        // Only ID 0 maps to Humain; any other winner ID counts as Zombie.
        String winningTeam = (winnerId == ROLE_HUMAIN) ? "Humain" : "Zombie";
        state.setWinningTeam(winningTeam);
        state.setFinishDurationSeconds(duration);
        state.setFinishKills(survivorKills);
        state.setFinishPoints(survivorPoints);
        // The phase moves to FINISH last, after the result fields are stored.
        state.setPhase(GamePhase.FINISH);
    }
    
    private static void handleTracker(DataInputStream in) throws IOException {
        float angle = in.readFloat();
        int distance = in.readInt();
        boolean hasTarget = in.readBoolean();
        
        receivingFromServer = true;
        lastServerPacketMs = System.currentTimeMillis();
        
        ZenamodClient instance = ZenamodClient.getInstance();
        if (instance == null) return;
        GameState state = instance.getGameState();
        if (state == null) return;
        
        state.updateTracker(angle, distance, hasTarget);
    }
    
    /**
     * Unknown IDs fall back to LOBBY, the same as the waiting phase.
     */
    private static GamePhase phaseFromId(int id) {
        switch (id) {
            case PHASE_WAITING: return GamePhase.LOBBY;
            case PHASE_START: return GamePhase.STARTING;
            case PHASE_GAME: return GamePhase.GAME;
            case PHASE_FINISH: return GamePhase.FINISH;
            default: return GamePhase.LOBBY;
        }
    }
    
    /**
     * Unknown IDs fall back to HUMAIN.
     */
    private static PlayerRole roleFromId(int id) {
        switch (id) {
            case ROLE_HUMAIN: return PlayerRole.HUMAIN;
            case ROLE_ZOMBIE: return PlayerRole.ZOMBIE;
            case ROLE_ROI: return PlayerRole.ROI;
            case ROLE_FZ: return PlayerRole.PREMIER_ZOMBIE;
            default: return PlayerRole.HUMAIN;
        }
    }
    
    public record ModQoLPayload(byte[] data) implements class_8710 {
        public static final class_8710.class_9154<ModQoLPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("evrenor", "modqol"));
        public static final class_9139<class_2540, ModQoLPayload> CODEC = class_8710.method_56484(
            (value, buf) -> value.write(buf),
            buf -> read(buf)
        );
        private static ModQoLPayload read(class_2540 buf) {
            byte[] bytes = new byte[buf.readableBytes()];
            buf.method_52979(bytes);
            return new ModQoLPayload(bytes);
        }
        private void write(class_2540 buf) {
            buf.method_52983(data);
        }
        @Override
        public class_8710.class_9154<ModQoLPayload> method_56479() { return ID; }
    }
}
