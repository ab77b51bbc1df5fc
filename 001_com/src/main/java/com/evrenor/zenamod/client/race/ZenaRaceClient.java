package com.evrenor.zenamod.client.race;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrenor.zenamod.client.boat.ZenaBoatGate;
import com.evrenor.zenamod.client.platform.PlatformHelper;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * État client de la course. Le rendu du HUD course (RaceHudWeb) consomme ces
 * getters. Côté client, l'état ne devient actif qu'à réception du paquet
 * TRACK. {@link #displayMs()} extrapole entre les syncs en temps mesuré
 * (System.nanoTime).
 */
public final class ZenaRaceClient {

    // Opcodes serveur → client (premier octet du payload)
    private static final byte TRACK = 0x01, STATE = 0x02, SPLIT = 0x03,
            START = 0x04, LAP = 0x05, FINISH = 0x06, END = 0x07;

    /**
     * Only TRACK turns this on. END or reset turns it off.
     */
    private static boolean active = false;
    private static String mode = "race";
    private static String circuitName = "";
    private static int laps = 1;
    private static double[][] cps = null;   // [i][x,y,z]
    private static double[][] pads = null;  // [i][x,y]

    private static int lap = 1, cp = 1, cpTotal = 1, pos = 0, total = 0;
    private static boolean running = false;
    private static long baseMs = 0, syncNanos = 0;
    /**
     * -1 means not finished. A value of 0 or more freezes the displayed time.
     */
    private static long frozenMs = -1;
    private static String deltaText = null;
    private static boolean deltaGood = false;
    private static long deltaUntilMs = 0;
    private static String flashText = null;
    private static long flashUntilMs = 0;
    private static long bestLapMs = -1;
    private static int finishPos = -1;
    private static long endGraceUntilMs = 0;

    // Classement temps réel (reçu dans STATE)
    private static String standingsJson = null;
    /**
     * STATE sets this, and it is cleared when the HUD consumes the standings.
     */
    private static boolean standingsDirty = false;
    private static int myIndex = -1;
    // One-shots poussés au HUD (l'affichage ne polle pas)
    private static long[] pendingDelta = null;    // [d.ms, good?1:0]
    private static String pendingFlash = null;
    private static boolean pendingBestFlash = false;

    private ZenaRaceClient() {}

    // ────────────────────────────────────────────────────────────────────
    // Échanges client ↔ serveur
    // ────────────────────────────────────────────────────────────────────

    private static Consumer<byte[]> sender;

    /** Fonction d'envoi d'un paquet course vers le serveur. */
    public static void setSender(Consumer<byte[]> s) { sender = s; }

    private static void sendRaw(String data) {
        // The sender is read once so the null check and the call use the same sender. With no
        // sender, the message is dropped.
        Consumer<byte[]> s = sender;
        if (s != null && data != null) s.accept(data.getBytes(StandardCharsets.UTF_8));
    }

    /** Handshake : ce client a le mod et sa version. */
    public static void sendHello() {
        sendRaw("hello:" + PlatformHelper.getModVersion());
    }

    /** Option « afficher le HUD course » : synchro immédiate avec le serveur. */
    public static void sendHudState(boolean enabled) {
        sendRaw("hud:" + (enabled ? "1" : "0"));
    }

    /** Payload binaire reçu du serveur (1er octet = opcode, reste = JSON). */
    public static void handleServerPacket(byte[] data) {
        // An empty payload has no opcode and is dropped.
        if (data == null || data.length < 1) return;
        // Ignoré tant que ZenaBoatGate n'autorise pas.
        if (!ZenaBoatGate.isAllowed()) return;
        byte op = data[0];
        String json = new String(data, 1, data.length - 1, StandardCharsets.UTF_8);
        try {
            // A blank body parses as an empty object, so START and END need no JSON.
            JsonObject p = json.isBlank() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
            // Unknown opcodes are ignored. A parse or type error stops the handler midway, and
            // fields already assigned keep their new values.
            switch (op) {
                case TRACK -> handleTrack(p);
                case STATE -> handleState(p);
                case SPLIT -> handleSplit(p);
                case START -> handleStart();
                case LAP -> handleLap(p);
                case FINISH -> handleFinish(p);
                case END -> handleEnd();
                default -> {}
            }
        } catch (Exception e) {
            // Paquet malformé : ignoré (le HUD garde son dernier état).
        }
    }

    private static void handleTrack(JsonObject p) {
        mode = p.has("mode") ? p.get("mode").getAsString() : "race";
        circuitName = p.has("name") ? p.get("name").getAsString() : "";
        laps = p.has("laps") ? p.get("laps").getAsInt() : 1;
        cps = readPoints(p, "cps", 3);
        pads = readPoints(p, "pads", 2);
        // Valeurs initiales tant qu'aucun STATE n'est arrivé.
        lap = "freerun".equals(mode) ? 0 : 1;
        cp = 1;
        // Without a checkpoint list, or with an empty one, the total is 1.
        cpTotal = cps != null ? Math.max(1, cps.length) : 1;
        pos = 0;
        total = 0;
        running = false;
        baseMs = 0;
        frozenMs = -1;
        deltaText = null;
        flashText = null;
        bestLapMs = -1;
        finishPos = -1;
        endGraceUntilMs = 0;
        standingsJson = null;
        standingsDirty = false;
        myIndex = -1;
        pendingDelta = null;
        pendingFlash = null;
        pendingBestFlash = false;
        // This is set last, after every field has been reinitialised.
        active = true;
    }

    /** Lit un tableau JSON de points [[…],…] en double[][] de dims colonnes. */
    private static double[][] readPoints(JsonObject p, String key, int dims) {
        // A missing key gives null, not an empty array.
        if (!p.has(key)) return null;
        JsonArray arr = p.getAsJsonArray(key);
        double[][] out = new double[arr.size()][dims];
        for (int i = 0; i < arr.size(); i++) {
            JsonArray pt = arr.get(i).getAsJsonArray();
            // Short points keep 0.0 in missing columns, and extra columns are ignored. Example:
            // [5, 7] with dims 3 becomes {5, 7, 0}.
            for (int d = 0; d < dims && d < pt.size(); d++) out[i][d] = pt.get(d).getAsDouble();
        }
        return out;
    }

    private static void handleState(JsonObject p) {
        // Only keys that are present overwrite a field. Absent keys keep their last value.
        if (p.has("lap")) lap = p.get("lap").getAsInt();
        if (p.has("laps")) laps = p.get("laps").getAsInt();
        if (p.has("cp")) cp = p.get("cp").getAsInt();
        // This is clamped to at least 1 so a zero total never reaches the HUD.
        if (p.has("cps")) cpTotal = Math.max(1, p.get("cps").getAsInt());
        if (p.has("pos")) pos = p.get("pos").getAsInt();
        if (p.has("total")) total = p.get("total").getAsInt();
        if (p.has("best")) bestLapMs = p.get("best").getAsLong();
        if (p.has("st")) {
            // The standings are kept as raw JSON text and passed to the page unchanged.
            standingsJson = p.get("st").toString();
            myIndex = p.has("i") ? p.get("i").getAsInt() : -1;
            standingsDirty = true;
        }
    }

    /** SPLIT : recalage du chrono local + delta au CP validé. */
    private static void handleSplit(JsonObject p) {
        if (p.has("t")) {
            baseMs = p.get("t").getAsLong();
            syncNanos = System.nanoTime();
            // A SPLIT after FINISH resyncs the base but does not restart the clock.
            running = frozenMs < 0;
        }
        if (p.has("d")) {
            long d = p.get("d").getAsLong();
            // Zero or negative means at or ahead of the reference. Example: d = -1234 gives "▼
            // -1.23s" with good = 1, and d = 560 gives "▲ +0.56s".
            pendingDelta = new long[]{d, d <= 0 ? 1 : 0};
            deltaGood = d <= 0;
            deltaText = (deltaGood ? "▼ -" : "▲ +") + String.format(Locale.US, "%.2f", Math.abs(d) / 1000.0) + "s";
            deltaUntilMs = System.currentTimeMillis() + 3000;
        }
    }

    private static void handleStart() {
        baseMs = 0;
        syncNanos = System.nanoTime();
        running = true;
        frozenMs = -1;
    }

    private static void handleLap(JsonObject p) {
        long t = p.has("t") ? p.get("t").getAsLong() : 0;
        // Without "best", the previous best is kept.
        bestLapMs = p.has("best") ? p.get("best").getAsLong() : bestLapMs;
        // Equalling the best counts as a best lap. A missing time (0) or no best yet (-1) never
        // does.
        boolean isBest = t > 0 && t <= bestLapMs;
        // Example: 65432 ms shows "Tour : 1:05.432".
        flashText = "Tour : " + formatMs(t) + (isBest ? " ★" : "");
        flashUntilMs = System.currentTimeMillis() + 4000;
        pendingFlash = (isBest ? "★ BEST LAP  " : "LAP  ") + formatMs(t);
        pendingBestFlash = isBest;
    }

    private static void handleFinish(JsonObject p) {
        // The server time is preferred. Without it, the locally extrapolated time is frozen.
        frozenMs = p.has("t") ? p.get("t").getAsLong() : displayMs();
        running = false;
        finishPos = p.has("pos") ? p.get("pos").getAsInt() : -1;
        // The local text shows the place in every mode except tt and freerun. The pushed text
        // shows it only in race.
        flashText = "ARRIVÉE !" + (finishPos > 0 && !"tt".equals(mode) && !"freerun".equals(mode)
                ? "  P" + finishPos : "");
        flashUntilMs = System.currentTimeMillis() + 6000;
        pendingFlash = "FINISH" + (finishPos > 0 && "race".equals(mode) ? "   P" + finishPos : "");
        pendingBestFlash = false;
    }

    private static void handleEnd() {
        // The 5 s grace applies only after a finish. An END without FINISH hides the HUD at once.
        if (frozenMs >= 0) endGraceUntilMs = System.currentTimeMillis() + 5000;
        active = false;
    }

    /** Reset total. */
    public static void reset() {
        // The track and counter fields not cleared here are all rewritten by handleTrack before
        // active becomes true again.
        active = false;
        running = false;
        frozenMs = -1;
        endGraceUntilMs = 0;
        cps = null;
        pads = null;
        deltaText = null;
        flashText = null;
        standingsJson = null;
        standingsDirty = false;
        myIndex = -1;
        pendingDelta = null;
        pendingFlash = null;
        pendingBestFlash = false;
    }

    /**
     * Classement brut, une seule fois par nouveau STATE (le HUD le consomme,
     * puis null jusqu'au suivant).
     * @param force true = renvoie le dernier état même non nouveau (resync périodique)
     */
    public static String consumeStandings(boolean force) {
        if (standingsJson == null) return null;
        // Returns null when no standings were received, or when nothing is new and no resync is
        // forced.
        if (!standingsDirty && !force) return null;
        standingsDirty = false;
        return standingsJson;
    }

    public static int getMyIndex() { return myIndex; }

    /** One-shots : renvoient la valeur puis se réinitialisent (le HUD les
     *  consomme dans son push). null = aucun nouvel événement. */
    public static long[] consumeDelta() {
        long[] d = pendingDelta;
        pendingDelta = null;
        return d;
    }

    public static String consumeFlash() {
        String f = pendingFlash;
        pendingFlash = null;
        return f;
    }

    public static boolean consumeBestFlash() {
        boolean b = pendingBestFlash;
        pendingBestFlash = false;
        return b;
    }

    // ────────────────────────────────────────────────────────────────────
    // État pour le rendu
    // ────────────────────────────────────────────────────────────────────

    public static boolean isRaceActive() { return active; }

    /** Le HUD doit-il s'afficher (course active OU arrivée < 5 s). */
    public static boolean isShowing() {
        if (active) return true;
        // After the grace period, the first call clears it and unfreezes the time, so a later race
        // starts from a clean clock.
        if (endGraceUntilMs > 0) {
            if (System.currentTimeMillis() < endGraceUntilMs) return true;
            endGraceUntilMs = 0;
            frozenMs = -1;
        }
        return false;
    }

    public static long displayMs() {
        if (frozenMs >= 0) return frozenMs;
        if (!running) return 0;
        // nanoTime is monotonic and unaffected by wall-clock changes. Example: base 12000 ms, 250
        // ms after sync, gives 12250.
        return baseMs + (System.nanoTime() - syncNanos) / 1_000_000L;
    }

    public static boolean isFrozen() { return frozenMs >= 0; }
    public static boolean isRunning() { return running; }
    public static String getMode() { return mode; }
    public static String getCircuitName() { return circuitName; }
    public static int getLap() { return lap; }
    public static int getLaps() { return laps; }
    public static int getCp() { return cp; }
    public static int getCpTotal() { return cpTotal; }
    public static int getPos() { return pos; }
    public static int getTotal() { return total; }
    public static long getBestLapMs() { return bestLapMs; }
    public static double[][] getCps() { return cps; }
    public static double[][] getPads() { return pads; }

    public static String getDeltaText() {
        // The delta text expires 3 s after the SPLIT that set it.
        return deltaText != null && System.currentTimeMillis() < deltaUntilMs ? deltaText : null;
    }

    public static boolean isDeltaGood() { return deltaGood; }

    public static String getFlashText() {
        // The flash shows for 4 s after a LAP and 6 s after a FINISH.
        return flashText != null && System.currentTimeMillis() < flashUntilMs ? flashText : null;
    }

    /** Format M:SS.mmm (M: minutes libres — ne reboucle jamais). */
    public static String formatMs(long ms) {
        // Negative input shows as 0:00.000. Example: 3723456 gives "62:03.456".
        if (ms < 0) ms = 0;
        long m = ms / 60000;
        long s = (ms % 60000) / 1000;
        long mil = ms % 1000;
        return m + ":" + String.format(Locale.US, "%02d.%03d", s, mil);
    }
}
