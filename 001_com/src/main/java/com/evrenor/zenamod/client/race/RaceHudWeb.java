/*
 * Shows race telemetry in a CEF web layer. On each client tick, tick() checks whether the race HUD
 * should be visible, opens the page once the web engine is ready, and then sends one JSON object
 * per tick through a single JavaScript call. The page is built from a bundled HTML template with
 * its fonts inlined as base64 data URIs and the track geometry substituted in, then loaded as a
 * base64 data URL. Shared static state holds the cached template, a failure flag that stops
 * retries, the open flag, a push counter and a boat scan refreshed at most every 250 ms.
 */
package com.evrenor.zenamod.client.race;

import com.evrenor.zenamod.client.web.ZenaCef;
import com.evrenor.zenamod.client.web.ZenaHud;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tableau de bord de la course (CEF) : vitesse, chrono, tour, checkpoint,
 * position, classement, écart au meilleur tour et bateaux voisins. La page
 * s'ouvre/se ferme selon l'état de la course et l'option du HUD.
 */
public final class RaceHudWeb {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/RaceHud");
    private static final String LAYER = "race";
    private static final String BASE = "/assets/zenamod/race/";

    // State kept between pushes: the cached template, the open flag and the boat scan.
    private static String template;
    /**
     * Once set, template() stops retrying and webReady() returns false, so the page is not opened
     * again; reset() does not clear this flag.
     */
    private static boolean templateFailed = false;
    private static boolean open = false;

    /**
     * Result of the last boat scan, reused by the pushes between scans; entities in it may have
     * died since, which is why push() checks isAlive().
     */
    private static List<Entity> nearbyBoats = List.of();
    private static long lastScanMs = 0;
    /**
     * Counts pushes; every 40th push forces the standings to be resent even without a new STATE.
     */
    private static int pushTick = 0;

    private RaceHudWeb() {}

    public static boolean isActive() { return open; }

    /**
     * All three conditions must hold before the page is opened; otherwise tick() retries on a
     * later tick.
     */
    private static boolean webReady() {
        return !ZenaCef.isConflicted()
                && ZenaCef.state() == ZenaCef.State.READY
                && !templateFailed;
    }

    /** Appelé chaque tick client. */
    public static void tick(Minecraft mc) {
        boolean shouldShow = ZenaRaceClient.isShowing();
        if (!shouldShow) {
            if (open) close();
            return;
        }
        if (!open) {
            if (!webReady()) return; // CEF pas encore prêt : on retentera au prochain tick
            openPage();
            if (!open) return; // échec d'ouverture (template) : pas de push
        }
        push(mc);
    }

    private static void openPage() {
        String html = template();
        if (html == null) return; // template indisponible

        // Track JSON is substituted on each opening rather than stored in the cached template, so
        // each opening reflects the checkpoints and pads current at that moment.
        html = html.replace("__TRACK__", trackJson());
        // Base64-encoding the whole page lets it load as a data URL without percent-escaping the
        // markup.
        String url = "data:text/html;charset=utf-8;base64,"
                + Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
        ZenaHud.open(LAYER, url);
        open = true;
    }

    public static void close() {
        if (!open) return;
        // Clearing the flag first, together with the early return above, makes repeated close()
        // calls harmless.
        open = false;
        ZenaHud.close(LAYER);
    }

    /** Synchro option ↔ serveur. Désactiver ferme tout de suite. */
    public static void onToggle(boolean enabled) {
        ZenaRaceClient.sendHudState(enabled);
        if (!enabled) close();
    }

    // ────────────────────────────────────────────────────────────────────
    // Template (assets/…/race/hud.html) — substitution des polices woff2
    // en data-URI pour rester autonome.
    // ────────────────────────────────────────────────────────────────────

    private static synchronized String template() {
        // The synchronized method and the null check load the template only once; a failure is
        // recorded in templateFailed and is not retried.
        if (template == null && !templateFailed) {
            try (InputStream in = RaceHudWeb.class.getResourceAsStream(BASE + "hud.html")) {
                if (in == null) throw new IllegalStateException("hud.html absent du jar");
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Font placeholders are replaced once at load time; a missing font becomes an
                // empty string, which leaves an empty URI in the page.
                html = html.replace("__F_MED__", fontUri("hn-med.woff2"))
                        .replace("__F_BOLD__", fontUri("hn-bold.woff2"))
                        .replace("__F_THIN__", fontUri("hn-thin.woff2"));
                template = html;
            } catch (Exception e) {
                templateFailed = true;
                LOGGER.warn("HUD course HTML indisponible ({}) — rendu Java de secours.", e.getMessage());
            }
        }
        return template;
    }

    private static String fontUri(String name) {
        try (InputStream in = RaceHudWeb.class.getResourceAsStream(BASE + name)) {
            if (in == null) return "";
            return "data:font/woff2;base64,"
                    + Base64.getEncoder().encodeToString(in.readAllBytes());
        } catch (Exception e) {
            return ""; // police absente : chaîne vide
        }
    }

    private static String trackJson() {
        // Example: cps [[10,64,-5]] and pads null produce {"cps":[[10.00,64.00,-5.00]],"pads":[]}.
        StringBuilder sb = new StringBuilder("{\"cps\":[");
        double[][] cps = ZenaRaceClient.getCps();
        if (cps != null) {
            for (int i = 0; i < cps.length; i++) {
                if (i > 0) sb.append(',');
                sb.append('[').append(fmt(cps[i][0])).append(',').append(fmt(cps[i][1]))
                        .append(',').append(fmt(cps[i][2])).append(']');
            }
        }
        sb.append("],\"pads\":[");
        double[][] pads = ZenaRaceClient.getPads();
        if (pads != null) {
            for (int i = 0; i < pads.length; i++) {
                if (i > 0) sb.append(',');
                sb.append('[').append(fmt(pads[i][0])).append(',').append(fmt(pads[i][1])).append(']');
            }
        }
        return sb.append("]}").toString();
    }

    // ────────────────────────────────────────────────────────────────────
    // Push (chaque tick) : toute la télémétrie dans UNE SEULE string pour
    // un seul appel JS par tick.
    // ────────────────────────────────────────────────────────────────────

    private static void push(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null) return;

        // Position and yaw come from the boat while the player rides one, otherwise from the
        // player; the same entity is then left out of the opponents list.
        Entity controlled = player.getVehicle() instanceof AbstractBoat b ? b : player;
        double kmh = 0;
        if (player.getVehicle() instanceof AbstractBoat boat) {
            Vec3 v = boat.getDeltaMovement();
            // Horizontal speed in blocks per tick, times 20 ticks per second, gives blocks per
            // second, treated as m/s; times 3.6 gives km/h. Example: 0.5 blocks/tick gives 10 m/s,
            // which gives 36.00 km/h. Vertical motion is ignored.
            kmh = Math.sqrt(v.x * v.x + v.z * v.z) * 20.0 * 3.6;
        }

        StringBuilder sb = new StringBuilder(360);
        sb.append("{\"t\":").append(ZenaRaceClient.displayMs())
                .append(",\"r\":").append(ZenaRaceClient.isRunning() ? 1 : 0)
                .append(",\"f\":").append(ZenaRaceClient.isFrozen() ? 1 : 0)
                .append(",\"sp\":").append(fmt(kmh))
                .append(",\"lap\":").append(ZenaRaceClient.getLap())
                .append(",\"laps\":").append(ZenaRaceClient.getLaps())
                .append(",\"cp\":").append(ZenaRaceClient.getCp())
                .append(",\"cps\":").append(ZenaRaceClient.getCpTotal())
                .append(",\"pos\":").append(ZenaRaceClient.getPos())
                .append(",\"tot\":").append(ZenaRaceClient.getTotal())
                .append(",\"best\":").append(ZenaRaceClient.getBestLapMs())
                .append(",\"mode\":\"").append(jsonEscape(ZenaRaceClient.getMode())).append('"')
                .append(",\"name\":\"").append(jsonEscape(ZenaRaceClient.getCircuitName())).append('"')
                .append(",\"x\":").append(fmt(controlled.getX()))
                .append(",\"z\":").append(fmt(controlled.getZ()))
                .append(",\"yaw\":").append(fmt(controlled.getYRot()));

        // classement à chaque nouveau STATE, renvoyé de force tous les 40 pushs
        pushTick++;
        // Returns null unless a new STATE arrived or the push is forced; when standings are sent,
        // the player's index is sent with them.
        String standings = ZenaRaceClient.consumeStandings(pushTick % 40 == 0);
        if (standings != null) sb.append(",\"st\":").append(standings)
                .append(",\"i\":").append(ZenaRaceClient.getMyIndex());
        long[] delta = ZenaRaceClient.consumeDelta();
        // The array holds the delta in milliseconds, then 1 if the delta is good and 0 if not.
        if (delta != null) sb.append(",\"d\":[").append(delta[0]).append(',').append(delta[1]).append(']');
        String flash = ZenaRaceClient.consumeFlash();
        if (flash != null) {
            sb.append(",\"fl\":\"").append(jsonEscape(flash)).append('"');
            if (ZenaRaceClient.consumeBestFlash()) sb.append(",\"bestFlash\":1");
        }

        sb.append(",\"o\":[");
        scanBoats(mc, player);
        int n = 0;
        for (Entity e : nearbyBoats) {
            if (!e.isAlive() || e == controlled) continue;
            // n counts only the boats actually written, so commas stay correct when entries are
            // skipped.
            if (n++ > 0) sb.append(',');
            sb.append('[').append(fmt(e.getX())).append(',').append(fmt(e.getZ()))
                    .append(',').append(fmt(e.getYRot())).append(']');
        }
        sb.append("]}");

        // The guard makes the call do nothing until the page script has defined RH.
        ZenaHud.evalJs(LAYER, "window.RH&&RH.u(" + sb + ")");
    }

    /** Scan des bateaux occupés autour du joueur, throttlé à 4 Hz. */
    private static void scanBoats(Minecraft mc, LocalPlayer player) {
        long now = System.currentTimeMillis();
        // Wall-clock throttle of 250 ms; because lastScanMs starts at 0, the first call always
        // scans.
        if (now - lastScanMs < 250 || mc.level == null) return;
        lastScanMs = now;
        // The box reaches 160 blocks horizontally and 64 blocks vertically in each direction
        // around the player.
        AABB box = player.getBoundingBox().inflate(160, 64, 160);
        // The player's own vehicle is passed as the entity to exclude, and only boats carrying
        // passengers are kept.
        nearbyBoats = mc.level.getEntities(player.getVehicle(), box,
                e -> e instanceof AbstractBoat && !e.getPassengers().isEmpty());
    }

    /**
     * Locale.US forces a dot as the decimal separator, so the output stays a valid JSON number;
     * for example, 3.14159 becomes "3.14".
     */
    private static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }

    /** Échappe une chaîne pour l'inclure dans le JSON du push : `"`, `\` et
     *  tout caractère hors ASCII imprimable sont échappés. */
    private static String jsonEscape(String s) {
        // A null value becomes an empty string, so the push writes "" for that field.
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length() + 4);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20 || c >= 0x7f) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    /** Reset total. */
    public static void reset() {
        close();
        nearbyBoats = List.of();
        // The cached template and the failure flag are kept, so a later opening reuses the loaded
        // HTML.
        pushTick = 0;
    }
}
