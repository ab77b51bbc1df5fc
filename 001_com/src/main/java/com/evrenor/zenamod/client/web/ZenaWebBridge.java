/*
 * Answers the JavaScript queries that pages send through the CEF message router, as
 * "action:payload" strings. It splits each request at the first colon, then refuses every action
 * except close when the frame's URL is not trusted, and dispatches on the action. Work that
 * touches the game is queued onto the client thread with mc.execute. Most actions reply "ok" right
 * away, before that queued work runs, so "ok" means accepted, not done. get is the exception: it
 * replies later, from the client thread, with a JSON string built by buildGet.
 */
package com.evrenor.zenamod.client.web;

import com.google.gson.JsonObject;
import com.evrenor.zenamod.client.ZenamodCommon;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.compat.ZenCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefMessageRouterHandlerAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Router JS→Java. Requête {@code "action:payload"} :
 * <ul>
 *   <li>{@code close} : ferme le HUD ou l'écran web</li>
 *   <li>{@code cmd:/xxx} : exécute une commande du joueur</li>
 *   <li>{@code get:<sujet>} : JSON d'état (player|client|game)</li>
 *   <li>{@code server:<data>} : envoie au serveur via {@link ZenaWebPackets}</li>
 *   <li>{@code sound:<namespace>:<id>[:vol[:pitch]]}, {@code reload}, {@code open:<url>}</li>
 * </ul>
 * Seules les pages fiables (data:/file:/zenaweb: ou http(s) en liste blanche) accèdent à autre chose que {@code close}.
 */
public class ZenaWebBridge extends CefMessageRouterHandlerAdapter {

    /**
     * Logs refused, unknown or failing queries; the page itself only sees the failure code.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/WebBridge");

    /**
     * Always returns true, which tells the router this handler took the query. Each path calls the
     * callback exactly once, either success or failure.
     */
    @Override
    public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request,
                           boolean persistent, CefQueryCallback callback) {
        if (request == null || request.isEmpty()) {
            callback.failure(400, "empty request");
            return true;
        }
        // Only the first colon splits, so "sound:minecraft:ui.button.click" gives action "sound"
        // and payload "minecraft:ui.button.click". A request with no colon, such as "close", gets
        // an empty payload.
        int sep = request.indexOf(':');
        String action = sep < 0 ? request : request.substring(0, sep);
        String payload = sep < 0 ? "" : request.substring(sep + 1);
        Minecraft mc = Minecraft.getInstance();

        // Une page non fiable ne peut que se fermer.
        if (!isTrusted(frame) && !action.equals("close")) {
            LOGGER.warn("zenaQuery '{}' refusé pour une page non fiable: {}", action,
                    frame != null ? frame.getURL() : "?");
            // 403 lets the page tell a refused origin apart from a malformed request (400) or an
            // unknown action (404).
            callback.failure(403, "forbidden origin");
            return true;
        }

        switch (action) {
            case "close" -> {
                // HUD : navigateur géré par ZenaHud, fermé directement.
                if (ZenaHud.isHudBrowser(browser)) {
                    ZenaHud.closeBrowser(browser);
                } else {
                    // Deferred to the client thread. It only clears the screen if the current one
                    // is still a WebScreen, so a screen opened in the meantime is left alone.
                    mc.execute(() -> { if (ZenCompat.screen(mc) instanceof WebScreen) ZenCompat.setScreen(mc, null); });
                }
            }
            case "cmd" -> mc.execute(() -> {
                // A missing player or an empty command is dropped silently, yet the page has
                // already received "ok".
                if (mc.player == null || payload.isEmpty()) return;
                // Removes one leading slash before calling sendCommand, so "/spawn" and "spawn"
                // both send "spawn".
                String cmd = payload.startsWith("/") ? payload.substring(1) : payload;
                mc.player.connection.sendCommand(cmd);
            });
            case "reload" -> browser.reload();
            // Navigates this browser to any URL. Later queries from the new page are judged by
            // isTrusted on its own URL.
            case "open" -> { if (!payload.isEmpty()) browser.loadURL(payload); }
            case "server" -> ZenaWebPackets.sendToServer(payload);
            case "sound" -> {
                // payload = "namespace:id[:vol[:pitch]]"
                String[] parts = payload.split(":");
                if (parts.length >= 2) {
                    String soundId = parts[0] + ":" + parts[1];
                    float vol = parts.length > 2 ? parseF(parts[2], 1f) : 1f;
                    float pitch = parts.length > 3 ? parseF(parts[3], 1f) : 1f;
                    mc.execute(() -> {
                        try {
                            SoundEvent ev = SoundEvent.createVariableRangeEvent(Identifier.parse(soundId));
                            // forUI takes pitch before volume. A bad identifier makes
                            // Identifier.parse throw, and that is caught and logged below.
                            mc.getSoundManager().play(SimpleSoundInstance.forUI(ev, pitch, vol));
                        } catch (Exception e) { LOGGER.warn("sound {} : {}", soundId, e.getMessage()); }
                    });
                }
            }
            case "get" -> {
                // Replies only once the client thread has built the state, so the data is read on
                // the thread that owns it.
                mc.execute(() -> callback.success(buildGet(payload, mc)));
                // Returns early so the generic "ok" below is not sent as a second reply.
                return true;
            }
            default -> {
                LOGGER.warn("Action zenaQuery inconnue: {}", action);
                callback.failure(404, "unknown action: " + action);
                return true;
            }
        }
        callback.success("ok");
        return true;
    }

    /** Vrai pour le contenu local (data:, file:, zenaweb:) et les pages http(s) en liste blanche. */
    private static boolean isTrusted(CefFrame frame) {
        if (frame == null) return false;
        String url = frame.getURL();
        if (url == null) return false;
        if (url.startsWith("data:") || url.startsWith("file:") || url.startsWith("zenaweb:")) return true;
        // Page distante : seulement si la liste blanche l'autorise.
        return (url.startsWith("https:") || url.startsWith("http:")) && ZenaAllowlist.isAllowed(url);
    }

    /**
     * Falls back to the default on text that is not a number, for example "loud" becomes 1f, so a
     * malformed sound request still plays.
     */
    private static float parseF(String s, float def) {
        try { return Float.parseFloat(s); } catch (NumberFormatException e) { return def; }
    }

    /**
     * Never throws. An unknown topic or any Throwable becomes an "error" field in the JSON, and
     * fields whose source is missing are left out rather than set to null.
     */
    private static String buildGet(String topic, Minecraft mc) {
        JsonObject o = new JsonObject();
        try {
            switch (topic) {
                case "player" -> {
                    LocalPlayer pl = mc.player;
                    if (pl != null) {
                        o.addProperty("name", pl.getGameProfile().name());
                        o.addProperty("uuid", pl.getUUID().toString());
                        o.addProperty("health", pl.getHealth());
                        o.addProperty("maxHealth", pl.getMaxHealth());
                        o.addProperty("food", pl.getFoodData().getFoodLevel());
                        o.addProperty("xpLevel", pl.experienceLevel);
                        // Rounds to one decimal place: 12.345 times 10 is 123.45, which rounds to
                        // 123, and 123 / 10.0 gives 12.3.
                        o.addProperty("x", Math.round(pl.getX() * 10.0) / 10.0);
                        o.addProperty("y", Math.round(pl.getY() * 10.0) / 10.0);
                        o.addProperty("z", Math.round(pl.getZ() * 10.0) / 10.0);
                    }
                    if (mc.level != null) {
                        o.addProperty("dimension", mc.level.dimension().identifier().toString());
                    }
                }
                case "client" -> {
                    o.addProperty("fps", mc.getFps());
                    o.addProperty("guiScale", mc.getWindow().getGuiScale());
                    o.addProperty("windowWidth", mc.getWindow().getWidth());
                    o.addProperty("windowHeight", mc.getWindow().getHeight());
                    ClientPacketListener conn = mc.getConnection();
                    // ping is present only when there is a connection, a player and a tab-list
                    // entry for that player, so pages must handle the field being absent.
                    if (conn != null && mc.player != null) {
                        PlayerInfo info = conn.getPlayerInfo(mc.player.getUUID());
                        if (info != null) o.addProperty("ping", info.getLatency());
                    }
                }
                case "game" -> {
                    ZenamodCommon common = ZenamodCommon.getInstance();
                    // With no common instance or no game state, the reply is an empty object "{}".
                    if (common != null && common.getGameState() != null) {
                        GameState gs = common.getGameState();
                        o.addProperty("phase", gs.getPhase().name());
                        o.addProperty("role", gs.getRole().name());
                        o.addProperty("humans", gs.getHumanCount());
                        o.addProperty("zombies", gs.getZombieCount());
                        o.addProperty("remainingSeconds", gs.getRemainingSeconds());
                        o.addProperty("scenario1", gs.getScenario1());
                        o.addProperty("scenario2", gs.getScenario2());
                        o.addProperty("map", gs.getMapName());
                        o.addProperty("points", gs.getPoints());
                        o.addProperty("kills", gs.getMyKills());
                        o.addProperty("deaths", gs.getMyDeaths());
                        o.addProperty("assists", gs.getMyAssists());
                        o.addProperty("pointsEarned", gs.getPointsEarned());
                        o.addProperty("booster", gs.getBoosterMultiplier());
                        o.addProperty("winningTeam", gs.getWinningTeam());
                    }
                }
                default -> o.addProperty("error", "topic inconnu: " + topic);
            }
        } catch (Throwable t) {
            LOGGER.warn("get:{} — {}", topic, t.toString());
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing.
            o.addProperty("error", String.valueOf(t.getMessage()));
        }
        return o.toString();
    }
}
