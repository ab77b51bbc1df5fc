package com.evrenor.zenamod.client.web;

import com.evrenor.zenamod.compat.ZenCompat;

import java.net.URI;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Repli quand CEF est indisponible (un autre navigateur est déjà intégré au jeu).
 *
 * <p>Une URL http(s) reçue du serveur est ouverte dans le navigateur système via la boîte de
 * confirmation vanilla (l'URL s'affiche en clair), avec cooldown anti-spam et plafond par session ;
 * les autres cas se replient sur un message chat.</p>
 *
 * <p>Le message d'indisponibilité s'affiche au plus une fois par session
 * (jusqu'à {@link #resetSession()}).</p>
 */
public final class ZenaWebFallback {

    private static final Logger LOGGER = LoggerFactory.getLogger("ZenaMod/Web");

    /** Anti-flood : un script serveur ne peut pas marteler le navigateur système. */
    private static final long OPEN_COOLDOWN_MS = 3000L;
    private static final int MAX_OPENS_PER_SESSION = 5;

    private static volatile boolean notified = false;
    private static volatile long lastOpenMs = 0L;
    private static volatile int opensThisSession = 0;

    private ZenaWebFallback() {}

    /**
     * Only OPEN_URL and OPEN_URL_GUI get a fallback. CLOSE, CLOSE_HUD, PRELOAD_URL and
     * PRELOAD_HTML are ignored. Any other code shows the notice, at most once.
     */
    static void handlePacket(byte action, String payload) {
        switch (action) {
            case ZenaWebPackets.OPEN_URL:
            case ZenaWebPackets.OPEN_URL_GUI:
                if (isHttpUrl(payload)) {
                    // Trimmed here because isHttpUrl tested the trimmed value.
                    openInSystemBrowser(payload.trim());
                } else {
                    notifyUnavailableOnce();
                }
                return;
            case ZenaWebPackets.CLOSE:
            case ZenaWebPackets.CLOSE_HUD:
            case ZenaWebPackets.PRELOAD_URL:
            case ZenaWebPackets.PRELOAD_HTML:
                // Actions sans repli nécessaire.
                return;
            default:
                notifyUnavailableOnce();
        }
    }

    /** Remise à zéro de l'état de session. */
    public static void resetSession() {
        notified = false;
        lastOpenMs = 0L;
        opensThisSession = 0;
    }

    /** Vrai si l'URL commence par http:// ou https:// (casse ignorée). */
    static boolean isHttpUrl(String url) {
        if (url == null) return false;
        String u = url.trim().toLowerCase(Locale.ROOT);
        return u.startsWith("http://") || u.startsWith("https://");
    }

    /**
     * Ouvre l'URL dans le navigateur système derrière une confirmation explicite (l'URL s'affiche
     * dans la boîte de confirmation). Cooldown + plafond par session.
     */
    static void openInSystemBrowser(String url) {
        // The cap is checked before the cooldown. Once 5 prompts have been shown, every further
        // URL is refused until resetSession.
        if (opensThisSession >= MAX_OPENS_PER_SESSION) {
            LOGGER.warn("Conflit CEF : plafond d'ouvertures navigateur atteint, packet ignoré : {}", url);
            notifyUnavailableOnce();
            return;
        }
        long now = System.currentTimeMillis();
        // 3000 ms are measured from the last prompt that was shown. Ignored requests do not
        // restart the wait.
        if (now - lastOpenMs < OPEN_COOLDOWN_MS) {
            LOGGER.info("Conflit CEF : ouverture navigateur ignorée (cooldown) : {}", url);
            return;
        }
        // Recorded before the dialog, so declined prompts also count toward the cooldown and the
        // cap.
        lastOpenMs = now;
        opensThisSession++;

        Minecraft mc = Minecraft.getInstance();
        Screen previous = ZenCompat.screen(mc);
        ZenCompat.setScreen(mc, new ConfirmLinkScreen(confirmed -> {
            // Runs whether the user confirms or declines.
            ZenCompat.setScreen(mc, previous); // toujours revenir d'où on vient
            if (confirmed) openConfirmed(url);
        }, url, false));
    }

    /** URL confirmée par l'utilisateur : ouverture système + message de confirmation dans le chat. */
    private static void openConfirmed(String url) {
        try {
            Util.getPlatform().openUri(url);
            LOGGER.info("Conflit CEF : URL ouverte dans le navigateur système : {}", url);
            chat(Component.literal("Page ouverte dans ton navigateur : ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(hostOf(url)).withStyle(ChatFormatting.AQUA)));
        } catch (Throwable t) {
            LOGGER.warn("Ouverture navigateur système impossible ({}) : {}", url, t.toString());
            notifyUnavailableOnce();
        }
    }

    /** Hôte de l'URL, ou l'URL elle-même s'il n'y en a pas, pour le message chat de confirmation. */
    private static String hostOf(String url) {
        try {
            String host = URI.create(url.trim()).getHost();
            return host != null ? host : url;
        } catch (Exception e) {
            return url;
        }
    }

    /** Affiche le message d'indisponibilité une seule fois par session. */
    static void notifyUnavailableOnce() {
        if (notified) return;
        notified = true;
        chat(unavailableMessage());
    }

    /** Affiche le message même s'il a déjà été affiché. */
    public static void notifyUnavailable() {
        // Marks the notice as shown, so later notifyUnavailableOnce calls stay silent.
        notified = true;
        chat(unavailableMessage());
    }

    private static Component unavailableMessage() {
        // The reason is added in parentheses only when it is non-empty.
        String reason = ZenaCef.conflictReason();
        return Component.literal("Interface web indisponible : un navigateur est déjà intégré à ton jeu"
                + (reason != null && !reason.isEmpty() ? " (" + reason + ")" : "")
                + ". Les menus classiques restent disponibles.")
                .withStyle(ChatFormatting.YELLOW);
    }

    private static void chat(Component message) {
        Minecraft mc = Minecraft.getInstance();
        // Queued on the client thread. A failure is logged rather than thrown.
        mc.execute(() -> {
            try {
                ZenCompat.chat(mc).addClientSystemMessage(message);
            } catch (Throwable t) {
                LOGGER.warn("Message chat impossible : {}", t.toString());
            }
        });
    }
}
