/*
 * Shows stacked, fading notices when onZoneAlert reports that the player entered or left a zone.
 * Each call appends a timestamped alert, and render first drops alerts older than three seconds,
 * then draws the rest downward from the configured Y. Each panel is sized to its own text. Entries
 * get an accent bar and accent colour, exits use the secondary text colour. Duplicate alerts are
 * kept separately, and onReset empties the list.
 */
package com.evrenor.zenamod.client.feature.zone;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.ui.NeonUI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * ZoneAlertOverlay
 * Affiche une notification temporaire quand le joueur entre ou sort d'une zone.
 */
public class ZoneAlertOverlay extends Feature {

    /**
     * An alert lives 3000 ms in total; the fade covers its final 500 ms, from 2500 to 3000.
     */
    private static final long DISPLAY_DURATION_MS = 3000L;
    private static final long FADE_DURATION_MS = 500L;

    // Layout constants
    private static final int PANEL_PADDING_H = 10;
    /**
     * Padding above and below the text; with the fixed 8-pixel text height each panel is 16 pixels
     * tall.
     */
    private static final int PANEL_PADDING_V = 4;
    private static final int ACCENT_BAR_HEIGHT = 2;

    /** Liste des alertes actives */
    private final List<ZoneAlert> activeAlerts = new ArrayList<>();

    public ZoneAlertOverlay(GameState gameState, ZenaConfig config) {
        super("zone_alert", "Alertes de Zone", gameState, config);
    }

    /**
     * Appelé quand le joueur entre/sort d'une zone.
     *
     * @param zoneName nom de la zone
     * @param entering true si le joueur entre, false s'il sort
     */
    public void onZoneAlert(String zoneName, boolean entering) {
        // A null name becomes an empty string so the panel text never shows "null"; the timestamp
        // is taken at call time, not at the next frame.
        activeAlerts.add(new ZoneAlert(zoneName != null ? zoneName : "", entering, System.currentTimeMillis()));
    }

    @Override
    public void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        if (activeAlerts.isEmpty()) return;

        long now = System.currentTimeMillis();

        // Nettoyer les alertes expirées
        Iterator<ZoneAlert> it = activeAlerts.iterator();
        while (it.hasNext()) {
            ZoneAlert alert = it.next();
            // The comparison is strict, so an alert exactly 3000 ms old is still drawn, at alpha
            // 0.
            if (now - alert.timestamp > DISPLAY_DURATION_MS) {
                it.remove();
            }
        }

        // Pruning may have emptied the list, so the emptiness check is repeated before any drawing
        // work.
        if (activeAlerts.isEmpty()) return;

        Minecraft client = Minecraft.getInstance();
        Font font = client.font;
        int screenW = client.getWindow().getGuiScaledWidth();

        // Couleurs avec opacité configurable
        int bgPanelRgb = NeonUI.bgPanel(config) & 0x00FFFFFF;
        // Both colours are masked to plain RGB so that withAlpha can apply each alert's own faded
        // alpha.
        int accent2Rgb = NeonUI.accent2(config) & 0x00FFFFFF; // ACCENT2

        int baseAlertY = config.getZoneAlertY();
        int y = baseAlertY;

        for (ZoneAlert alert : activeAlerts) {
            long elapsed = now - alert.timestamp;
            float alpha;
            if (elapsed > DISPLAY_DURATION_MS - FADE_DURATION_MS) {
                // Linear fade: at elapsed 2750 this gives (3000 - 2750) / 500 = 0.5, and at 3000
                // it reaches 0.
                alpha = (float) (DISPLAY_DURATION_MS - elapsed) / FADE_DURATION_MS;
            } else {
                alpha = 1.0f;
            }

            String text;
            int colorRgb;
            if (alert.entering) {
                text = "\u26A0 Zone : " + alert.zoneName;
                colorRgb = accent2Rgb;
            } else {
                text = "Zone " + alert.zoneName + " quitt\u00e9e";
                colorRgb = NeonUI.TEXT_SECONDARY;
            }

            int textWidth = font.width(text);
            int panelWidth = textWidth + PANEL_PADDING_H * 2;
            int panelHeight = 8 + PANEL_PADDING_V * 2;
            // A negative configured X centres each panel on its own width, so alerts of different
            // lengths are each centred.
            int panelX = (config.getZoneAlertX() >= 0) ? config.getZoneAlertX() : (screenW - panelWidth) / 2;
            int panelY = y;

            // Fond du panneau
            int bgAlpha = (int) (184.0f * alpha);
            // The background peaks at alpha 184, which is partly see-through, and is scaled by the
            // same fade factor as the text.
            drawContext.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, NeonUI.withAlpha(bgPanelRgb, bgAlpha));

            // Barre d'accent colorée en haut (pour les entrées en zone)
            if (alert.entering) {
                int accentAlpha = (int) (255.0f * alpha);
                drawContext.fill(panelX, panelY, panelX + panelWidth, panelY + ACCENT_BAR_HEIGHT,
                        NeonUI.withAlpha(colorRgb, accentAlpha));
            }

            // Texte
            int tx = panelX + PANEL_PADDING_H;
            int ty = panelY + PANEL_PADDING_V;
            int textColor = NeonUI.withAlpha(colorRgb, (int) (255.0f * alpha));
            drawContext.text(font, text, tx, ty, textColor, true);

            // Alerts are drawn in insertion order, so the oldest stays on top and each later one
            // sits 2 pixels below the previous panel.
            y += panelHeight + 2; // espacement entre les alertes
        }
    }

    @Override
    public void onReset() {
        // Drops every pending alert at once, including ones still fading.
        activeAlerts.clear();
    }

    // ── Classe interne ──

    private static class ZoneAlert {
        final String zoneName;
        final boolean entering;
        final long timestamp;

        ZoneAlert(String zoneName, boolean entering, long timestamp) {
            this.zoneName = zoneName;
            this.entering = entering;
            this.timestamp = timestamp;
        }
    }
}
