/*
 * Builds a list of text and separator lines from the game state, measures them with the client
 * font, and draws a bordered panel with a role-colored accent bar at the configured HUD position.
 * Drawing happens between a pose push and pop that scales around the panel's top-left corner, so
 * the panel stays anchored as it grows or shrinks. Each call also records the panel's scaled size,
 * which the getters return for the editor's hit test; those values reflect only the most recent
 * render.
 */
package com.evrenor.zenamod.client.feature.hud;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.ui.NeonUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Rendu du HUD overlay avec param\u00e8tres configurables
 * (hudX, hudY, hudScale).
 *
 * Position via config.getHudX() / config.getHudY().
 * Echelle via config.getHudScale().
 */
public class HudRenderer {

    // --- Dimensions du panel ---
    private static final int PADDING = 5;
    /**
     * Vertical step for each text line and each separator, in unscaled pixels. The sizing pass and
     * the drawing pass both use these, so they must stay in agreement.
     */
    private static final int LINE_HEIGHT = 11;
    private static final int SEPARATOR_HEIGHT = 4;

    // --- Taille du panel (pour l'hit-test de l'\u00e9diteur) ---
    private int lastPanelWidth;
    /**
     * Screen-pixel size of the last panel drawn. It is zero before any render and is left
     * unchanged when the early return skips drawing.
     */
    private int lastPanelHeight;

    // --- Couleurs (gameplay) ---
    private static final int COLOR_POINTS = 0xFFF59E0B;
    /**
     * Also used for the scenario lines and for the 31 to 60 second timer range.
     */
    private static final int COLOR_TIMER_WARN = 0xFFF59E0B;

    /**
     * Rendu du HUD \u00e0 la position configur\u00e9e.
     */
    public void render(GuiGraphicsExtractor ctx, GameState state, ZenaConfig config) {
        // Uses the configured scale; the explicit overload lets a caller draw at another scale.
        render(ctx, state, config, config.getHudScale());
    }

    /**
     * Rendu du HUD avec \u00e9chelle explicite.
     */
    public void render(GuiGraphicsExtractor ctx, GameState state, ZenaConfig config, float scale) {
        Minecraft client = Minecraft.getInstance();
        Font font = client.font;

        int x = config.getHudX();
        int y = config.getHudY();

        List<HudLine> lines = buildLines(state, config);
        if (lines.isEmpty()) return;

        // Calculer les dimensions
        int maxWidth = 0;
        // With the seven base lines (five text lines, two separators), the height is 10 + 5*11 +
        // 2*4 = 73. Showing both scenario lines adds one separator and two text lines, for a total
        // of 99.
        int totalHeight = PADDING * 2;
        for (HudLine line : lines) {
            if (line.separator) {
                totalHeight += SEPARATOR_HEIGHT;
                continue;
            }
            maxWidth = Math.max(maxWidth, font.width(line.text));
            totalHeight += LINE_HEIGHT;
        }

        // Text starts at x+PADDING+4, so adding PADDING*2+4 to the widest line leaves a PADDING
        // margin on the right.
        int panelWidth = maxWidth + PADDING * 2 + 4; // +4 pour l'indicateur
        // Stored in screen pixels rather than panel units: a panel 100 wide at scale 1.5 records
        // 150.
        lastPanelWidth = (int) (panelWidth * scale);
        lastPanelHeight = (int) (totalHeight * scale);

        // Appliquer l'\u00e9chelle
        ctx.pose().pushMatrix();
        // Translating, scaling, then translating back makes (x, y) the fixed point of the scale.
        // All following coordinates stay in unscaled panel units while the top-left corner stays
        // where configured, and the pop at the end restores the pose for later drawing.
        ctx.pose().translate(x, y);
        ctx.pose().scale(scale, scale);
        ctx.pose().translate(-x, -y);

        ctx.fill(x, y, x + panelWidth, y + totalHeight, NeonUI.bgPanel(config));
        NeonUI.drawNeonBorder(ctx, x, y, panelWidth, totalHeight, NeonUI.BORDER);

        // Indicateur de couleur de r\u00f4le
        int roleColor = 0xFF000000 | state.getRole().color;
        NeonUI.drawAccentBarLeft(ctx, x, y, totalHeight, roleColor);

        // Rendu du texte \u00e0 partir de l'offset dans le panel
        int textY = y + PADDING;
        for (HudLine line : lines) {
            if (line.separator) {
                // Each separator sits at the middle of its 4-pixel gap, inset 7 pixels from both
                // sides of the panel.
                int sepY = textY + SEPARATOR_HEIGHT / 2;
                NeonUI.drawSeparator(ctx, x + PADDING + 2, sepY, panelWidth - PADDING * 2 - 4, 0);
                textY += SEPARATOR_HEIGHT;
            } else {
                NeonUI.drawGlowText(ctx, font, line.text, x + PADDING + 4, textY, line.color);
                textY += LINE_HEIGHT;
            }
        }

        ctx.pose().popMatrix();
    }

    /**
     * Construit les lignes du HUD.
     */
    private List<HudLine> buildLines(GameState state, ZenaConfig config) {
        List<HudLine> lines = new ArrayList<>();

        int accent1 = NeonUI.accent1(config);
        int accent2 = NeonUI.accent2(config);

        // Timer
        int remaining = state.getRemainingSeconds();
        // For example, 125 seconds shows 2:05 in accent1. Because both tests are strict, the color
        // turns to the warning color at 60 seconds and to accent2 at 30.
        int minutes = remaining / 60;
        int seconds = remaining % 60;
        String timerStr = String.format("\u23F1 %d:%02d", minutes, seconds);
        int timerColor = remaining > 60 ? accent1 : remaining > 30 ? COLOR_TIMER_WARN : accent2;
        lines.add(new HudLine(timerStr, timerColor));

        lines.add(HudLine.SEPARATOR);

        // Humains / Zombies
        lines.add(new HudLine("\u2764 Humains : " + state.getHumanCount(), accent1));
        lines.add(new HudLine("\u2620 Zombies : " + state.getZombieCount(), accent2));

        lines.add(HudLine.SEPARATOR);

        // R\u00f4le + Points
        lines.add(new HudLine("R\u00f4le : " + state.getRole().displayName, 0xFF000000 | state.getRole().color));
        // Locale.US keeps a dot as the decimal separator whatever the system locale, with two
        // decimals: 3.5 shows as 3.50.
        lines.add(new HudLine(String.format(Locale.US, "Points : %.2f", state.getPoints()), COLOR_POINTS));

        // Sc\u00e9narios (conditionnel)
        if (!state.getScenario1().isEmpty()) {
            lines.add(HudLine.SEPARATOR);
            lines.add(new HudLine("\u26A1 " + state.getScenario1(), COLOR_TIMER_WARN));
            if (!state.getScenario2().isEmpty()) {
                lines.add(new HudLine("\u26A1 " + state.getScenario2(), COLOR_TIMER_WARN));
            }
        }

        return lines;
    }

    public int getLastPanelWidth() {
        return lastPanelWidth;
    }

    public int getLastPanelHeight() {
        return lastPanelHeight;
    }

    /**
     * Ligne du HUD : texte + couleur, ou s\u00e9parateur.
     */
    private record HudLine(String text, int color, boolean separator) {
        /**
         * One shared separator instance. Its text and color are never read, because the separator
         * flag sends it to the separator branch in both loops.
         */
        static final HudLine SEPARATOR = new HudLine("", 0, true);

        /**
         * Shorthand for a non-separator text line.
         */
        HudLine(String text, int color) {
            this(text, color, false);
        }
    }
}
