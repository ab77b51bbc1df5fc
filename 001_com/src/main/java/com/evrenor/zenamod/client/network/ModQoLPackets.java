/*
 * Decodes packets on the mod's QoL channel and routes each one to the game state, the HUD
 * overlays, the caches or the profile screen, and encodes the few requests the client sends back.
 * handleServerPacket reads the type byte and hands the stream to one handler per type. Each
 * handler reads every field before it changes anything, uses readCount for list lengths, and finds
 * overlays through feature(). The shared static state is the liveness pair receivingFromServer and
 * lastServerPacketMs, the GameState supplier and the leaderboard cache. These fields are volatile,
 * so a write on one thread is seen by reads on another. resetState empties all of it, along with
 * MapDataCache, when the player leaves a server.
 */
package com.evrenor.zenamod.client.network;

import com.evrenor.zenamod.client.ZenamodCommon;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.feature.achievement.AchievementToast;
import com.evrenor.zenamod.client.feature.cooldown.CooldownOverlay;
import com.evrenor.zenamod.client.feature.killcam.KillcamOverlay;
import com.evrenor.zenamod.client.feature.leaderboard.LeaderboardScreen;
import com.evrenor.zenamod.client.feature.maps.MapDataCache;
import com.evrenor.zenamod.client.feature.maps.MapEntry;
import com.evrenor.zenamod.client.feature.minimap.MinimapOverlay;
import com.evrenor.zenamod.client.feature.objective.ObjectiveOverlay;
import com.evrenor.zenamod.client.feature.profile.ProfileData;
import com.evrenor.zenamod.client.feature.profile.ProfileScreen;
import com.evrenor.zenamod.client.feature.zone.ZoneAlertOverlay;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.PlayerRole;
import com.evrenor.zenamod.client.platform.PlatformHelper;
import com.evrenor.zenamod.compat.ZenCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client side of the evrenor:modqol channel. Every packet starts with a one-byte type ID, followed
 * by fields in DataOutputStream format, with strings in the two-byte-length modified UTF-8 of
 * writeUTF. The channel is registered by FabricNetworking; packets go out through
 * PlatformHelper.sendModQoLPacket.
 *
 * <p>All numbers are big-endian. {@code utf} is writeUTF (u16 length + modified UTF-8),
 * {@code bool} one byte (0 = false), {@code list<T>} an int count followed by that many T.
 *
 * <pre>
 * S2C (serveur → client)
 * 0x01 GAME_STATE        int phase (0 attente → LOBBY, 1 STARTING, 2 GAME, 3 FINISH, autre → LOBBY),
 *                        int remainingSeconds, int humansAlive, int zombiesAlive,
 *                        utf scenario1, utf scenario2, utf map,
 *                        int role (0 HUMAIN, 1 ZOMBIE, 2 ROI, 3 PREMIER_ZOMBIE, autre → HUMAIN),
 *                        double points, int kills, int deaths, int assists, float booster
 *                        → GameState.updateFromServer; refreshes isReceivingFromServer
 * 0x02 SCENARIO_ANNOUNCE utf name, utf description (ignored)
 *                        → GameState.setLastAnnouncedScenario + announce time
 * 0x03 VICTORY           int winner (0 → "Humain", autre → "Zombie"), int durationSeconds,
 *                        int survivorKills, double survivorPoints
 *                        → GameState finish fields, then phase FINISH
 * 0x04 TRACKER           float worldAngle, int distance, bool hasTarget
 *                        → GameState.updateTracker; refreshes isReceivingFromServer
 * 0x05 BOOSTER           float multiplier → GameState.setBoosterMultiplier (BoosterIndicator)
 * 0x06 OBJECTIVE         utf type, int current, int target → ObjectiveOverlay.updateFromServer
 * 0x07 ZONE_ALERT        utf zoneName, bool entering → ZoneAlertOverlay.onZoneAlert
 * 0x08 ACHIEVEMENT       utf name, utf description → AchievementToast.showAchievement
 * 0x09 COOLDOWN          utf name, int remainingMs, int totalMs → CooldownOverlay.updateCooldown
 * 0x0A KILLCAM           utf killerName, utf skinName, int role, utf weapon, float distance,
 *                        float killerHealth, float killerMaxHealth, float damageDealt,
 *                        int killerKills, list&lt;utf&gt; assists, double kx, double ky, double kz
 *                        → KillcamOverlay.show (receivedAt = client time of arrival, not sent)
 * 0x0B TEAM              int viewerRole, list&lt;TeamEntry&gt;: utf name, int role, float x, float z
 *                        → MinimapOverlay.onTeamUpdate
 * 0x0C LEADERBOARD       list&lt;LeaderboardEntry&gt;: utf pseudo, int points, int games, int kills,
 *                        int deaths, int wins, double kd, double winrate
 *                        → cached for the L key (getCachedLeaderboard)
 * 0x0D MAPS              list&lt;MapEntry&gt;: utf mapName, utf displayName, utf author,
 *                        int minPlayer, int maxPlayer, int winH, int winZ, utf logoUrl;
 *                        then int realPlayerCount
 *                        → MapDataCache.setMaps + setRealPlayerCount
 * 0x0E PROFILE           utf pseudo, int points, int games, int kills, int deaths, int wins,
 *                        int kdx100, int wrx100, int firstZombieCount, int kingCount
 *                        → opens ProfileScreen on the client thread
 *
 * C2S (client → serveur)
 * 0x01 HELLO             utf modVersion (PlatformHelper.getModVersion), on join
 * 0x02 COMPASS_STATE     bool enabled, on join and on toggle
 * 0x03 RECAP_STATE       bool enabled, on join and on toggle
 * 0x04 MAP_REQUEST       (no field), M key or /maps while the map cache is empty
 * 0x05 PROFILE_REQUEST   utf playerName, P key or /profile [pseudo]
 * 0x07 CLICK_REPORT      float cps, float stddev, int flags, list&lt;float&gt; click intervals (ms)
 *                        (sent by anticheat.ClickAnalyzer)
 * 0x08 INPUT_REPORT      byte version (1), byte state, int total, int injected, int unmatched,
 *                        int extraInfo, int restarts, utf mouseDevices ("" after the first report)
 *                        (sent by anticheat.InputSourceMonitor)
 * </pre>
 *
 * <p>An empty payload is ignored. A short or malformed payload, or an unknown type, is logged and
 * dropped without any state change; nothing is thrown out of {@link #handleServerPacket}. Bytes
 * after the last field a type reads are left unread.
 */
public class ModQoLPackets {
    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Network");
    
    // Packets S2C (Serveur → Client)
    private static final byte PACKET_GAME_STATE = 0x01;
    private static final byte PACKET_SCENARIO_ANNOUNCE = 0x02;
    private static final byte PACKET_VICTORY = 0x03;
    private static final byte PACKET_TRACKER = 0x04;
    private static final byte PACKET_BOOSTER = 0x05;
    private static final byte PACKET_OBJECTIVE = 0x06;
    private static final byte PACKET_ZONE_ALERT = 0x07;
    private static final byte PACKET_ACHIEVEMENT = 0x08;
    private static final byte PACKET_COOLDOWN = 0x09;
    private static final byte PACKET_KILLCAM = 0x0A;
    private static final byte PACKET_TEAM = 0x0B;
    private static final byte PACKET_LEADERBOARD = 0x0C;
    private static final byte PACKET_MAPS = 0x0D;
    private static final byte PACKET_PROFILE = 0x0E;
    
    // Packets C2S (Client → Serveur)
    private static final byte PACKET_HELLO = 0x01;
    /**
     * The C2S IDs reuse the values 0x01 to 0x05 of the S2C IDs; only the direction tells them
     * apart, so the two sets must never be mixed in handleServerPacket.
     */
    private static final byte PACKET_COMPASS_STATE = 0x02;
    private static final byte PACKET_RECAP_STATE = 0x03;
    private static final byte PACKET_MAP_REQUEST = 0x04;
    private static final byte PACKET_PROFILE_REQUEST = 0x05;
    // 0x07 (click report) et 0x08 (input report) sont envoyés par le code anticheat.
    
    private static final int ROLE_HUMAIN = 0;
    /**
     * The role IDs are the int values of GAME_STATE's role field; handleVictory also compares its
     * winner ID against ROLE_HUMAIN.
     */
    private static final int ROLE_ZOMBIE = 1;
    private static final int ROLE_ROI = 2;
    private static final int ROLE_FZ = 3;
    /**
     * The phase IDs are the int values of GAME_STATE's phase field; PHASE_WAITING and any unknown
     * ID both become LOBBY.
     */
    private static final int PHASE_WAITING = 0;
    private static final int PHASE_START = 1;
    private static final int PHASE_GAME = 2;
    private static final int PHASE_FINISH = 3;
    
    /**
     * Set only by GAME_STATE and TRACKER packets; VICTORY, SCENARIO_ANNOUNCE and the types from
     * 0x05 on do not refresh it.
     */
    private static volatile boolean receivingFromServer = false;
    /**
     * This holds the wall-clock time of the last GAME_STATE or TRACKER packet and goes back to 0
     * in resetState; isReceivingFromServer compares it with SERVER_TIMEOUT_MS.
     */
    private static volatile long lastServerPacketMs = 0;
    private static final long SERVER_TIMEOUT_MS = 5000;
    
    /**
     * The default supplier returns null rather than being null itself, so the handlers call get()
     * without a guard and then drop the data when no GameState exists.
     */
    private static volatile Supplier<GameState> gameStateSupplier = () -> null;
    /**
     * The cache starts as an empty immutable list, never null; it is only ever replaced as a
     * whole, never changed in place.
     */
    private static volatile List<LeaderboardScreen.LeaderboardEntry> cachedLeaderboard = List.of();

    /** Gives the handlers access to the game state. */
    public static void setGameStateSupplier(Supplier<GameState> supplier) {
        // A null argument is turned into a supplier that returns null, so gameStateSupplier itself
        // is never null.
        gameStateSupplier = supplier != null ? supplier : () -> null;
    }

    /** Last leaderboard received from the server (empty until one arrives). */
    public static List<LeaderboardScreen.LeaderboardEntry> getCachedLeaderboard() {
        // The list is unmodifiable, because it comes from List.of or List.copyOf, so callers
        // cannot edit the cache through it.
        return cachedLeaderboard;
    }

    /**
     * Reset au leave : makes isReceivingFromServer false at once instead of after the timeout, and
     * drops the data cached from this server (leaderboard, map list and player count), so the
     * next server starts empty and the M key requests the maps again.
     */
    public static void resetState() {
        receivingFromServer = false;
        lastServerPacketMs = 0;
        cachedLeaderboard = List.of();
        // After this, an empty map cache is what makes the M key send MAP_REQUEST again on the
        // next server.
        MapDataCache.setMaps(List.of());
        MapDataCache.setRealPlayerCount(0);
    }
    
    /**
     * True only while server packets keep arriving. More than 5000 ms after the last GAME_STATE or
     * TRACKER packet, it returns false and clears the flag. Example: last packet at 10000 ms, so a
     * check at 15001 ms returns false.
     */
    public static boolean isReceivingFromServer() {
        if (!receivingFromServer) return false;
        // The comparison is strictly greater than, so a check exactly 5000 ms after the last
        // packet still returns true.
        if (System.currentTimeMillis() - lastServerPacketMs > SERVER_TIMEOUT_MS) {
            // The flag is cleared lazily here, on the first check past the timeout; no timer
            // clears it.
            receivingFromServer = false;
            return false;
        }
        return true;
    }
    
    /**
     * Writes the type byte and the writeUTF version into a byte buffer. An IOException, which
     * writeUTF raises when the encoded version is over 65535 bytes, is logged and then nothing is
     * sent.
     */
    public static void sendHello() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeByte(PACKET_HELLO);
            // writeUTF prefixes the string with a two-byte length, unlike the VarInt strings of
            // the disguise channel.
            String version = PlatformHelper.getModVersion();
            out.writeUTF(version);
            // The stream is flushed before toByteArray so that every written byte is in the
            // buffer.
            out.flush();
            PlatformHelper.sendModQoLPacket(baos.toByteArray());
            LOGGER.info("Sent HELLO to server (v{})", version);
        } catch (IOException e) {
            LOGGER.warn("Failed to send HELLO: {}", e.getMessage());
        }
    }
    
    public static void sendCompassState(boolean enabled) {
        // Type byte then the boolean: two bytes, no DataOutputStream needed.
        PlatformHelper.sendModQoLPacket(new byte[] { PACKET_COMPASS_STATE, (byte) (enabled ? 1 : 0) });
    }
    
    public static void sendRecapState(boolean enabled) {
        PlatformHelper.sendModQoLPacket(new byte[] { PACKET_RECAP_STATE, (byte) (enabled ? 1 : 0) });
    }
    
    public static void sendMapRequest() {
        // A single-byte packet, since MAP_REQUEST has no fields.
        PlatformHelper.sendModQoLPacket(new byte[] { PACKET_MAP_REQUEST });
    }
    
    /**
     * Catches Exception rather than only IOException, so a null playerName (a NullPointerException
     * from writeUTF) or an over-long name is logged instead of thrown to the caller.
     */
    public static void sendProfileRequest(String playerName) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeByte(PACKET_PROFILE_REQUEST);
            out.writeUTF(playerName);
            out.flush();
            PlatformHelper.sendModQoLPacket(baos.toByteArray());
        } catch (Exception e) {
            LOGGER.warn("Failed to send PROFILE_REQUEST: {}", e.getMessage());
        }
    }
    
    public static void handleServerPacket(byte[] data) {
        // An empty body has no type ID and is ignored. Bytes beyond the fields a handler reads are
        // left unread. Too few bytes end in EOFException, which is logged as a parse failure.
        if (data == null || data.length < 1) return;
        // The ID is taken from the array before the stream opens, so that both catch blocks can
        // still log it.
        byte packetId = data[0];
        try (ByteArrayInputStream bais = new ByteArrayInputStream(data);
             DataInputStream in = new DataInputStream(bais)) {
            // Skips the type byte already held in packetId, leaving the stream at the packet's
            // first field.
            in.readByte();
            switch (packetId) {
                case PACKET_GAME_STATE -> handleGameState(in);
                case PACKET_SCENARIO_ANNOUNCE -> handleScenarioAnnounce(in);
                case PACKET_VICTORY -> handleVictory(in);
                case PACKET_TRACKER -> handleTracker(in);
                case PACKET_BOOSTER -> handleBooster(in);
                case PACKET_OBJECTIVE -> handleObjective(in);
                case PACKET_ZONE_ALERT -> handleZoneAlert(in);
                case PACKET_ACHIEVEMENT -> handleAchievement(in);
                case PACKET_COOLDOWN -> handleCooldown(in);
                case PACKET_KILLCAM -> handleKillcam(in);
                case PACKET_TEAM -> handleTeam(in);
                case PACKET_LEADERBOARD -> handleLeaderboard(in);
                case PACKET_MAPS -> handleMaps(in);
                case PACKET_PROFILE -> handleProfile(in);
                default -> LOGGER.warn("Unknown packet ID from server: 0x{}", String.format("%02X", packetId));
            }
        } catch (IOException e) {
            // EOFException from a short packet, UTFDataFormatException from a bad string and the
            // "bad list count" from readCount all land here. Because every handler reads its
            // fields before acting, nothing has been stored yet when this runs.
            LOGGER.warn("Failed to parse server packet 0x{} ({} bytes): {}",
                String.format("%02X", packetId), data.length, e.toString());
        } catch (RuntimeException e) {
            // Une erreur dans un handler ne doit jamais remonter jusqu'au réseau.
            LOGGER.warn("Error while handling server packet 0x{}", String.format("%02X", packetId), e);
        }
    }
    
    /**
     * Field order must match the server exactly: four ints, three strings, an int role, a double,
     * three ints, then the float booster multiplier. Every field is read before any state
     * changes, so a short packet leaves the game state untouched.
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
        float booster = in.readFloat();
        
        // The server counts as present even when the game state is missing,
        // because this is set before those checks.
        receivingFromServer = true;
        lastServerPacketMs = System.currentTimeMillis();
        
        GameState state = gameStateSupplier.get();
        if (state == null) return;
        
        // Raw IDs are mapped leniently here. For example, phase 7 and role 9 arrive as LOBBY and
        // HUMAIN, so an out-of-range ID never fails the packet.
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
            assists,
            booster
        );
    }
    
    /**
     * Both strings are read before the null check, so a truncated announce fails before anything
     * is stored; the announce time is the client clock at arrival.
     */
    private static void handleScenarioAnnounce(DataInputStream in) throws IOException {
        String scenarioName = in.readUTF();
        in.readUTF(); // description (non utilisée)
        
        GameState state = gameStateSupplier.get();
        if (state == null) return;
        
        state.setLastAnnouncedScenario(scenarioName);
        state.setScenarioAnnouncedTimeMs(System.currentTimeMillis());
    }
    
    /**
     * Example: a winnerId of 3 gives "Zombie", because only 0 gives "Humain".
     */
    private static void handleVictory(DataInputStream in) throws IOException {
        int winnerId = in.readInt();
        int duration = in.readInt();
        int survivorKills = in.readInt();
        double survivorPoints = in.readDouble();
        
        GameState state = gameStateSupplier.get();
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
        
        // The flag is set only after all three fields have been read, so a truncated TRACKER
        // packet does not count as server presence.
        receivingFromServer = true;
        lastServerPacketMs = System.currentTimeMillis();
        
        GameState state = gameStateSupplier.get();
        if (state == null) return;
        
        state.updateTracker(angle, distance, hasTarget);
    }
    
    private static void handleBooster(DataInputStream in) throws IOException {
        float multiplier = in.readFloat();
        
        // Without a GameState, the multiplier is read and then discarded.
        GameState state = gameStateSupplier.get();
        if (state == null) return;
        
        state.setBoosterMultiplier(multiplier);
    }
    
    private static void handleObjective(DataInputStream in) throws IOException {
        String type = in.readUTF();
        int current = in.readInt();
        int target = in.readInt();
        
        // When the overlay is not registered, the fields have already been read and are simply
        // dropped; feature() logs that at debug level.
        ObjectiveOverlay overlay = feature(ObjectiveOverlay.class);
        if (overlay == null) return;
        
        overlay.updateFromServer(type, current, target);
    }
    
    private static void handleZoneAlert(DataInputStream in) throws IOException {
        String zoneName = in.readUTF();
        boolean entering = in.readBoolean();
        
        ZoneAlertOverlay overlay = feature(ZoneAlertOverlay.class);
        if (overlay == null) return;
        
        overlay.onZoneAlert(zoneName, entering);
    }
    
    private static void handleAchievement(DataInputStream in) throws IOException {
        String name = in.readUTF();
        String description = in.readUTF();
        
        // Same pattern as the other overlays: parse first, then look up the feature, and do
        // nothing if it is missing.
        AchievementToast toast = feature(AchievementToast.class);
        if (toast == null) return;
        
        toast.showAchievement(name, description);
    }
    
    private static void handleCooldown(DataInputStream in) throws IOException {
        String name = in.readUTF();
        int remainingMs = in.readInt();
        int totalMs = in.readInt();
        
        // The remaining and total values are passed through in milliseconds, without any check
        // that remainingMs stays within totalMs.
        CooldownOverlay overlay = feature(CooldownOverlay.class);
        if (overlay == null) return;
        
        overlay.updateCooldown(name, remainingMs, totalMs);
    }
    
    /**
     * Fields in the order of KillcamOverlay.Data, except receivedAt, which is the client's arrival
     * time so the 6 s display starts when the card is received.
     */
    private static void handleKillcam(DataInputStream in) throws IOException {
        String killerName = in.readUTF();
        String skinName = in.readUTF();
        int role = in.readInt();
        String weapon = in.readUTF();
        float distance = in.readFloat();
        float killerHealth = in.readFloat();
        float killerMaxHealth = in.readFloat();
        float damageDealt = in.readFloat();
        int killerKills = in.readInt();
        // A bad count is rejected before the loop runs. For example, a count of 1000 with 40 bytes
        // left throws and the killcam is not shown.
        int assistCount = readCount(in);
        List<String> assists = new ArrayList<>();
        for (int i = 0; i < assistCount; i++) {
            assists.add(in.readUTF());
        }
        double kx = in.readDouble();
        double ky = in.readDouble();
        double kz = in.readDouble();
        
        // KillcamOverlay is called statically, not looked up through feature(); List.copyOf hands
        // it an unmodifiable copy of the assist names.
        KillcamOverlay.show(new KillcamOverlay.Data(killerName, skinName, role, weapon,
            distance, killerHealth, killerMaxHealth, damageDealt, killerKills,
            List.copyOf(assists), kx, ky, kz, System.currentTimeMillis()));
    }
    
    private static void handleTeam(DataInputStream in) throws IOException {
        int viewerRole = in.readInt();
        int count = readCount(in);
        List<MinimapOverlay.TeamEntry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            int role = in.readInt();
            float x = in.readFloat();
            float z = in.readFloat();
            entries.add(new MinimapOverlay.TeamEntry(name, role, x, z));
        }
        
        // viewerRole and each entry's role are passed as raw ints and are not mapped through
        // roleFromId.
        MinimapOverlay.onTeamUpdate(viewerRole, List.copyOf(entries));
    }
    
    /**
     * The list replaces the cache as a whole; the L key opens it. An empty list clears the cache,
     * so the key does nothing until the next one.
     */
    private static void handleLeaderboard(DataInputStream in) throws IOException {
        int count = readCount(in);
        List<LeaderboardScreen.LeaderboardEntry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String pseudo = in.readUTF();
            int points = in.readInt();
            int games = in.readInt();
            int kills = in.readInt();
            int deaths = in.readInt();
            int wins = in.readInt();
            double kd = in.readDouble();
            double winrate = in.readDouble();
            entries.add(new LeaderboardScreen.LeaderboardEntry(pseudo, points, games, kills, deaths,
                wins, kd, winrate));
        }
        
        // The cache is assigned once, after the loop, so a packet that fails partway through the
        // list leaves the previous leaderboard in place.
        cachedLeaderboard = List.copyOf(entries);
    }
    
    /**
     * Only fills the cache; the maps screen opens on the next M press or /maps.
     */
    private static void handleMaps(DataInputStream in) throws IOException {
        int count = readCount(in);
        List<MapEntry> maps = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String mapName = in.readUTF();
            String displayName = in.readUTF();
            String author = in.readUTF();
            int minPlayer = in.readInt();
            int maxPlayer = in.readInt();
            int winH = in.readInt();
            int winZ = in.readInt();
            String logoUrl = in.readUTF();
            maps.add(new MapEntry(mapName, displayName, author, minPlayer, maxPlayer, winH, winZ,
                logoUrl));
        }
        // The player count comes after the list, so a packet missing it fails here, before
        // setMaps, and the old map list stays.
        int realPlayerCount = in.readInt();
        
        // The list built here is passed on as it is, without the List.copyOf used for the
        // leaderboard.
        MapDataCache.setMaps(maps);
        MapDataCache.setRealPlayerCount(realPlayerCount);
    }
    
    private static void handleProfile(DataInputStream in) throws IOException {
        String pseudo = in.readUTF();
        int points = in.readInt();
        int games = in.readInt();
        int kills = in.readInt();
        int deaths = in.readInt();
        int wins = in.readInt();
        int kdx100 = in.readInt();
        int wrx100 = in.readInt();
        int firstZombieCount = in.readInt();
        int kingCount = in.readInt();
        // The ProfileData is fully built before the task is queued, so the queued task only
        // captures finished values.
        ProfileData data = new ProfileData(pseudo, points, games, kills, deaths, wins, kdx100,
            wrx100, firstZombieCount, kingCount);
        
        // L'écran s'ouvre sur le thread client.
        Minecraft mc = Minecraft.getInstance();
        // Minecraft.execute queues the task for the client thread; only the screen opening is
        // deferred, since parsing has already happened on the calling thread.
        mc.execute(() -> ZenCompat.setScreen(mc, new ProfileScreen(data)));
    }
    
    /**
     * Reads a list count. A negative count, or one larger than the bytes left (every item takes at
     * least one byte), is malformed.
     */
    private static int readCount(DataInputStream in) throws IOException {
        int count = in.readInt();
        // On this ByteArrayInputStream, available() is exactly the number of bytes left. For
        // example, a count of 3 with 2 bytes left throws, while a count of 0 passes and yields an
        // empty list.
        if (count < 0 || count > in.available()) {
            throw new IOException("bad list count " + count);
        }
        return count;
    }
    
    /**
     * The registered feature instance of that class, or null before ZenamodCommon exists or if it
     * is not registered.
     */
    private static <T extends Feature> T feature(Class<T> type) {
        ZenamodCommon common = ZenamodCommon.getInstance();
        if (common == null) return null;
        // A linear scan over the registered features. The first feature that is an instance of
        // type wins, so an instance of a subclass also matches.
        for (Feature f : common.getFeatureManager().getFeatures()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        LOGGER.debug("Feature {} not registered, server data dropped", type.getSimpleName());
        return null;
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
}
