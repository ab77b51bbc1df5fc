/*
 * Draws the end-of-game recap: a title, a victory line, and a 260-pixel panel centered
 * horizontally. The panel holds rows of map, role, duration, kills, deaths, assists and points,
 * plus up to two scenario rows. method_25394 first computes the panel height from the same row and
 * separator sizes it later steps through. The background is therefore sized to fit the rows that
 * will be drawn. Each row goes through drawStatRow, which puts the label on the left and
 * right-aligns the value.
 */
package com.evrenor.zenamod.client.feature.recap;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Full-screen recap overlay shown after a game ends.
 * Single panel with a role-colored accent and statistics.
 */
public class RecapScreen extends class_437 {

    // Cosmetic accent colors
    private static final int COLOR_GOLD = 0xFFFFD700;
    /**
     * All colors are ARGB, with the top byte as alpha, so 0xFF is fully opaque.
     */
    private static final int COLOR_HUMAN = 0xFF4A9BD9;
    private static final int COLOR_ZOMBIE = 0xFF2D8C3C;
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_GREEN = 0xFF22C55E;
    private static final int COLOR_RED = 0xFFEF4444;
    private static final int COLOR_PURPLE = 0xFFA78BFA;
    private static final int COLOR_YELLOW = 0xFFFBBF24;
    private static final int COLOR_INFO = 0xFF94A3B8;
    private static final int COLOR_DIMMED = 0xFF64748B;
    /**
     * This background alpha is 0xD0 (208 of 255), so the panel stays partly see-through.
     */
    private static final int PANEL_BG = 0xD0101020;
    private static final int SEPARATOR_COLOR = 0x40FFFFFF;

    private final GameStats stats;

    public RecapScreen(GameStats stats) {
        super(class_2561.method_43470("Récap - ZenaMod"));
        this.stats = stats;
    }

    @Override
    protected void method_25426() {
        // The button labelled Fermer calls method_25419. It is 100 wide with x = width/2 - 50,
        // which centers it, and its top sits 35 pixels above the bottom edge.
        method_37063(class_4185.method_46430(class_2561.method_43470("Fermer"), b -> method_25419())
                .method_46434(field_22789 / 2 - 50, field_22790 - 35, 100, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Semi-transparent dark background
        ctx.method_25294(0, 0, field_22789, field_22790, 0xC0101010);

        int centerX = field_22789 / 2;
        int panelW = 260;
        int panelX = centerX - panelW / 2;
        int startY = 20;

        // Title
        ctx.method_25300(field_22793, "RÉCAP DE PARTIE", centerX, startY, COLOR_GOLD);
        startY += 16;

        // Winning team
        boolean humanWin = "Humain".equals(stats.winningTeam);
        int winColor = humanWin ? COLOR_HUMAN : COLOR_ZOMBIE;
        String winText = humanWin ? "VICTOIRE HUMAINE" : "VICTOIRE ZOMBIE";
        ctx.method_25300(field_22793, winText, centerX, startY, winColor);
        startY += 18;

        // Calculate panel height dynamically
        int panelHeight = 14; // map
        panelHeight += 14;    // role
        panelHeight += 14;    // duration
        panelHeight += 6;     // separator
        panelHeight += 14;    // kills
        panelHeight += 14;    // deaths
        panelHeight += 14;    // assists
        panelHeight += 6;     // separator
        panelHeight += 14;    // points
        if (!stats.scenario1.isEmpty()) {
            panelHeight += 6; // separator
            panelHeight += 14;
        }
        // scenario2 is counted even when scenario1 is empty, matching the drawing below, which
        // shows it on its own.
        if (!stats.scenario2.isEmpty()) {
            panelHeight += 14;
        }
        panelHeight += 8; // bottom padding

        // Panel background
        ctx.method_25294(panelX, startY, panelX + panelW, startY + panelHeight, PANEL_BG);

        // Role accent left border (3px wide)
        int roleColor = (stats.role != null ? stats.role.color : COLOR_INFO) | 0xFF000000;
        ctx.method_25294(panelX, startY, panelX + 3, startY + panelHeight, roleColor);

        // Top accent line (2px tall)
        ctx.method_25294(panelX, startY, panelX + panelW, startY + 2, winColor | 0xFF000000);

        // Rows start 12 pixels below the panel top, which leaves room under the 2-pixel accent
        // line.
        int y = startY + 12;
        int leftX = panelX + 14;
        // valueX is the right edge that values are aligned to, and it is also where the separator
        // lines end.
        int valueX = panelX + panelW - 14;

        // Context stats
        String mapDisplay = (stats.mapName != null && !stats.mapName.isEmpty()) ? stats.mapName : "\u2014";
        drawStatRow(ctx, leftX, valueX, y, "Map", mapDisplay, COLOR_INFO, COLOR_WHITE);
        y += 14;
        drawStatRow(ctx, leftX, valueX, y, "Rôle", stats.role != null ? stats.role.displayName : "\u2014", COLOR_INFO, roleColor);
        y += 14;

        // Duration
        String duration = stats.gameDurationSeconds > 0
                ? String.format("%d:%02d", stats.gameDurationSeconds / 60, stats.gameDurationSeconds % 60) : "\u2014";
        drawStatRow(ctx, leftX, valueX, y, "Durée", duration, COLOR_INFO, COLOR_WHITE);
        y += 14;

        // Separator
        y += 2;
        ctx.method_25294(leftX, y, valueX, y + 1, SEPARATOR_COLOR);
        y += 4;

        // K/D/A
        drawStatRow(ctx, leftX, valueX, y, "Kills", String.valueOf(stats.kills), COLOR_INFO, COLOR_GREEN);
        y += 14;
        drawStatRow(ctx, leftX, valueX, y, "Morts", String.valueOf(stats.deaths), COLOR_INFO, COLOR_RED);
        y += 14;
        drawStatRow(ctx, leftX, valueX, y, "Assists", String.valueOf(stats.assists), COLOR_INFO, COLOR_PURPLE);
        y += 14;

        // Separator
        y += 2;
        ctx.method_25294(leftX, y, valueX, y + 1, SEPARATOR_COLOR);
        y += 4;

        // Points
        drawStatRow(ctx, leftX, valueX, y, "Points gagnés", String.format(Locale.US, "%.2f", stats.pointsEarned), COLOR_INFO, COLOR_YELLOW);
        y += 14;

        // Scenarios in grey-blue
        if (!stats.scenario1.isEmpty()) {
            y += 2;
            ctx.method_25294(leftX, y, valueX, y + 1, SEPARATOR_COLOR);
            y += 4;
            drawStatRow(ctx, leftX, valueX, y, "Scénario", stats.scenario1, COLOR_DIMMED, COLOR_PURPLE);
            y += 14;
        }
        if (!stats.scenario2.isEmpty()) {
            drawStatRow(ctx, leftX, valueX, y, "Scénario 2", stats.scenario2, COLOR_DIMMED, COLOR_PURPLE);
        }

        // This is called after the panel is drawn, so anything the superclass draws, such as the
        // Fermer button, lands above it.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private void drawStatRow(class_332 ctx, int leftX, int rightX, int y, String label, String value, int labelColor, int valueColor) {
        ctx.method_25303(field_22793, label, leftX, y, labelColor);
        int valueWidth = field_22793.method_1727(value);
        // Right-aligns the value: its x is rightX minus its measured width, so every value ends at
        // the same edge.
        ctx.method_25303(field_22793, value, rightX - valueWidth, y, valueColor);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
