/*
 * Decodes binary packets from the zenaweb:main channel into web-screen, HUD-layer and preload
 * actions, and encodes outgoing text messages. handleServerPacket splits off the first byte as the
 * action and decodes the rest as UTF-8. It then hands the work to the client thread through
 * Minecraft.execute, where the CEF conflict check sends everything to ZenaWebFallback before any
 * screen can open. Outgoing traffic goes through the single sender callback, which setSender must
 * install first; until then sendToServer silently drops messages.
 */
package com.evrenor.zenamod.client.web;

import com.evrenor.zenamod.compat.ZenCompat;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Protocole {@code zenaweb:main}. Le paquet est binaire : premier octet = action,
 * le reste est le payload UTF-8.
 *
 * <p>Serveur → client (clientbound) :</p>
 * <ul>
 *   <li>{@link #OPEN_URL} (01) : ouvre un {@link WebScreen} sur l'URL donnée.</li>
 *   <li>{@link #OPEN_HTML} (02) : ouvre le payload comme document HTML (data:).</li>
 *   <li>{@link #CLOSE} (03) : ferme le {@link WebScreen} courant.</li>
 *   <li>{@link #EVAL_JS} (04) : exécute du JS dans le {@link WebScreen} courant.</li>
 * </ul>
 * <p>Client → serveur (serverbound) : payload UTF-8 libre via {@link #sendToServer(String)}.</p>
 */
public final class ZenaWebPackets {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/WebNet");

    public static final byte OPEN_URL = 0x01;  // serveur → client → ouvrir une URL
    public static final byte OPEN_HTML = 0x02; // serveur → client → afficher du HTML
    public static final byte CLOSE = 0x03;     // serveur → client → fermer l'écran
    public static final byte EVAL_JS = 0x04;
    // Variantes "GUI" de WebScreen.
    public static final byte OPEN_URL_GUI = 0x05;
    public static final byte OPEN_HTML_GUI = 0x06;
    // Variantes HUD. Le payload est préfixé par la couche :
    //   <layer>\n<contenu> pour OPEN_HUD_* et EVAL_JS_HUD (couche "main" si pas de \n)
    //   <layer>            pour CLOSE_HUD
    public static final byte OPEN_HUD_URL = 0x07;
    public static final byte OPEN_HUD_HTML = 0x08;
    public static final byte CLOSE_HUD = 0x09;
    public static final byte EVAL_JS_HUD = 0x0A;
    // Préchauffage du navigateur sans afficher d'écran.
    public static final byte PRELOAD_URL = 0x0B;
    public static final byte PRELOAD_HTML = 0x0C;

    /**
     * Stays null until setSender runs, and is shared by every caller of sendToServer.
     */
    private static Consumer<byte[]> sender;

    private ZenaWebPackets() {}

    /** Enregistre le callback d'envoi serveur (branché côté loader). */
    public static void setSender(Consumer<byte[]> s) {
        sender = s;
    }

    /** Point d'entrée réseau : réception d'un paquet depuis le serveur. */
    public static void handleServerPacket(byte[] data) {
        // A null or empty array has no action byte and is ignored. A one-byte array gives an empty
        // payload, so {0x03} alone is a valid CLOSE.
        if (data == null || data.length < 1) return;
        byte action = data[0];
        // Decoding happens on the receiving thread before the handoff, so the queued lambda
        // captures only the action byte and the finished string.
        String payload = new String(data, 1, data.length - 1, StandardCharsets.UTF_8);
        Minecraft mc = Minecraft.getInstance();
        // Screens and HUD layers are touched only inside this queued task, which runs on the
        // client thread.
        mc.execute(() -> {
            // Conflit CEF : on n'ouvre aucun écran web — route vers le fallback.
            if (ZenaCef.isConflicted()) {
                ZenaWebFallback.handlePacket(action, payload);
                return;
            }
            switch (action) {
                case OPEN_URL -> ZenCompat.setScreen(mc, new WebScreen(payload));
                case OPEN_HTML -> ZenCompat.setScreen(mc, new WebScreen(toDataUrl(payload)));
                case CLOSE -> {
                    // Only a WebScreen is closed; any other open screen, or no screen, is left as
                    // it is.
                    if (ZenCompat.screen(mc) instanceof WebScreen) {
                        ZenCompat.setScreen(mc, null);
                    }
                }
                case EVAL_JS -> {
                    Screen s = ZenCompat.screen(mc);
                    // JS that arrives while no WebScreen is open is dropped without logging.
                    if (s instanceof WebScreen ws) ws.evalJs(payload);
                }
                case OPEN_URL_GUI -> ZenCompat.setScreen(mc, new WebScreen(payload, true));
                case OPEN_HTML_GUI -> ZenCompat.setScreen(mc, new WebScreen(toDataUrl(payload), true));
                case OPEN_HUD_URL -> ZenaHud.open(layerOf(payload), contentOf(payload));
                case OPEN_HUD_HTML -> ZenaHud.open(layerOf(payload), toDataUrl(contentOf(payload)));
                // CLOSE_HUD uses the whole payload as the layer name, without the newline split
                // that the other HUD actions use.
                case CLOSE_HUD -> ZenaHud.close(payload);
                case EVAL_JS_HUD -> ZenaHud.evalJs(layerOf(payload), contentOf(payload));
                // Préchauffage en tâche de fond (sans setScreen).
                case PRELOAD_URL -> ZenaPreload.preload(payload);
                case PRELOAD_HTML -> ZenaPreload.preload(toDataUrl(payload));
                // An unrecognised action byte is logged and does nothing else, so newer server
                // actions don't break older clients.
                default -> LOGGER.warn("Action zenaweb inconnue: {}", action);
            }
        });
    }

    /** Envoie un message au serveur sur le canal zenaweb. */
    public static void sendToServer(String data) {
        Consumer<byte[]> s = sender;
        // Copying the field into a local means the null check and the call use the same callback.
        // A missing sender or null data drops the message without error.
        if (s == null || data == null) return;
        s.accept(data.getBytes(StandardCharsets.UTF_8));
    }

    /** Encode du HTML en data URL base64. */
    private static String toDataUrl(String html) {
        // Base64 stops characters such as '#' or '%' in the HTML from being read as URL syntax.
        // For example, "<p>" (bytes 3C 70 3E) becomes data:text/html;charset=utf-8;base64,PHA+.
        return "data:text/html;charset=utf-8;base64,"
                + Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
    }

    /** "LAYER\n..." → "LAYER". Si aucun \n, retourne "main". */
    private static String layerOf(String payload) {
        // Only the first newline splits, so "hud\nline1\nline2" gives layer "hud", and "abc" with
        // no newline gives "main".
        int nl = payload.indexOf('\n');
        return nl < 0 ? "main" : payload.substring(0, nl);
    }

    /** "LAYER\nREST..." → "REST...". Identité si pas de \n. */
    private static String contentOf(String payload) {
        int nl = payload.indexOf('\n');
        // With no newline the whole payload is content, which pairs with layerOf's "main" default.
        // "hud\n" gives empty content.
        return nl < 0 ? payload : payload.substring(nl + 1);
    }
}
