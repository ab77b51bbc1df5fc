/*
 * Turns GameState into a list of text and separator lines, measures them to size a panel at the
 * configured position, then draws the background, a role-coloured left border and the text. The
 * panel size from each render is stored for other screens to read through the getters.
 */
package com.evrenor.zenamod.client.feature.hud;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.game.GameState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Dessine le panneau HUD :
 *   ⏱ Timer colore
 *   ─────
 *   ❤ Humains: N
 *   ☠ Zombies: N
 *   ─────
 *   Rôle: X
 *   Points: X.XX
 *   ─────
 *   ⚡ Scénario 1
 *   ⚡ Scénario 2
 *
 * La bordure gauche prend la couleur du rôle.
 * La position est lue via ZenaConfig (getHudX / getHudY).
 */
public class HudRenderer {

    // ── Constantes de style ───────────────────────────────────────────────────
    /** Couleur de fond semi-transparente (AARRGGBB). */
    private static final int BG_COLOR        = 0x80000000;
    /**
     * Text lines add 11 px each and separators add 4 px. With no scenarios, that is 5 text lines
     * and 2 separators: 10 + 55 + 8 = 73 px high.
     */
    private static final int PADDING         = 5;
    private static final int LINE_HEIGHT     = 11;
    private static final int SEPARATOR_HEIGHT = 4;

    // ── Dimensions du dernier panneau rendu ───────────────────────────────────
    private int lastPanelWidth;
    /**
     * Holds the size from the latest render and stays 0 until the first panel is drawn.
     */
    private int lastPanelHeight;

    // ── Couleurs de texte ─────────────────────────────────────────────────────
    private static final int COLOR_WHITE    = 0xFFFFFFFF;
    private static final int COLOR_HUMAN    = 0xFF4A9BD9;
    private static final int COLOR_ZOMBIE   = 0xFF2D8C3C;
    private static final int COLOR_POINTS   = 0xFFFBBF24;
    private static final int COLOR_SCENARIO = 0xFFA78BFA;

    /**
     * Timer colour bands: above 60 s it is OK, from 31 to 60 s it is WARN, and 30 s or less is
     * CRIT. At exactly 60 s the timer is WARN.
     */
    private static final int COLOR_TIMER_OK   = 0xFF22C55E;
    private static final int COLOR_TIMER_WARN = 0xFFF59E0B;
    private static final int COLOR_TIMER_CRIT = 0xFFEF4444;

    // ── Rendu principal ───────────────────────────────────────────────────────

    public void render(class_332 ctx, GameState state, ZenaConfig config) {
        class_310 client = class_310.method_1551();
        class_327 tr     = client.field_1772;

        int x = config.getHudX();
        int y = config.getHudY();

        List<HudLine> lines = buildLines(state);
        if (lines.isEmpty()) return;

        // Calcul des dimensions
        int maxWidth  = 0;
        // The padding counts on both top and bottom; separators add height but no width.
        int totalH    = PADDING * 2;

        for (HudLine line : lines) {
            if (line.separator) {
                totalH += SEPARATOR_HEIGHT;
            } else {
                maxWidth = Math.max(maxWidth, tr.method_1727(line.text));
                totalH  += LINE_HEIGHT;
            }
        }
        // Padding is added on both sides of the widest text line.
        int panelWidth = maxWidth + PADDING * 2;
        lastPanelWidth  = panelWidth;
        lastPanelHeight = totalH;

        // Fond
        ctx.method_25294(x, y, x + panelWidth, y + totalH, BG_COLOR);

        // Bordure gauche (couleur du rôle, opaque)
        int borderColor = state.getRole().color | 0xFF000000;
        ctx.method_25294(x, y, x + 2, y + totalH, borderColor);

        // Texte
        int textY = y + PADDING;
        for (HudLine line : lines) {
            if (line.separator) {
                textY += SEPARATOR_HEIGHT;
                continue;
            }
            // The extra 2 px keep the text clear of the 2 px role border.
            ctx.method_51433(tr, line.text, x + PADDING + 2, textY, line.color, true);
            textY += LINE_HEIGHT;
        }
    }

    // ── Construction de la liste de lignes ────────────────────────────────────

    private List<HudLine> buildLines(GameState state) {
        List<HudLine> lines = new ArrayList<>();

        // Timer
        int remaining = state.getRemainingSeconds();
        // 125 seconds gives "⏱ 2:05", with %02d padding the seconds.
        String timerStr = String.format("⏱ %d:%02d", remaining / 60, remaining % 60);
        int timerColor = remaining > 60 ? COLOR_TIMER_OK
                       : remaining > 30 ? COLOR_TIMER_WARN
                       :                  COLOR_TIMER_CRIT;
        lines.add(new HudLine(timerStr, timerColor));

        lines.add(HudLine.SEPARATOR);

        // Compteurs
        lines.add(new HudLine("❤ Humains: " + state.getHumanCount(), COLOR_HUMAN));
        lines.add(new HudLine("☠ Zombies: " + state.getZombieCount(), COLOR_ZOMBIE));

        lines.add(HudLine.SEPARATOR);

        // Rôle + points
        lines.add(new HudLine("Rôle: " + state.getRole().displayName,
                              state.getRole().color | 0xFF000000));
        // Locale.US keeps a dot as the decimal mark, so the value reads "Points: 3.50" whatever
        // the system locale.
        lines.add(new HudLine(String.format(Locale.US, "Points: %.2f", state.getPoints()),
                              COLOR_POINTS));

        // Scénarios
        if (!state.getScenario1().isEmpty()) {
            lines.add(HudLine.SEPARATOR);
            lines.add(new HudLine("⚡ " + state.getScenario1(), COLOR_SCENARIO));
            if (!state.getScenario2().isEmpty()) {
                lines.add(new HudLine("⚡ " + state.getScenario2(), COLOR_SCENARIO));
            }
        }

        return lines;
    }

    // ── Accesseurs des dimensions ────────────────────────────────────────────

    public int getLastPanelWidth()  { return lastPanelWidth; }
    public int getLastPanelHeight() { return lastPanelHeight; }

    // ── Classe interne ────────────────────────────────────────────────────────

    private record HudLine(String text, int color, boolean separator) {
        /**
         * One shared separator; its empty text is never measured or drawn, only its height
         * counted.
         */
        static final HudLine SEPARATOR = new HudLine("", 0, true);

        HudLine(String text, int color) {
            this(text, color, false);
        }
    }
}
