/*
 * Draws a circular tracker compass from the tracker distance, angle and arrow flag held in
 * GameState, and scales the whole widget about its centre. The layers go down in this order: a
 * filled disc, a 64-segment outline, eight ticks, fixed N/S/E/W letters, an optional red needle, a
 * white centre dot and a distance caption below the circle. The needle alone turns with the
 * player's yaw. Every shape comes down to one-pixel fills through drawLine, or row fills for the
 * disc.
 */
package com.evrenor.zenamod.client.feature.compass;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Dessine la boussole circulaire avec :
 *  - cercle de fond, graduations, N/S/E/W
 *  - aiguille : ligne du centre vers la direction corrigée, avec petite pointe en V
 *  - indicateur de distance coloré selon la tranche, en dessous du cercle
 *  - point central blanc (origine de l'aiguille)
 */
public class CompassRenderer {

    /**
     * Given in unscaled units; on screen the radius becomes RADIUS * scale, for example 56 px at
     * scale 2.
     */
    public static final int RADIUS = 28;
    public static final int TEXT_MARGIN = 16;

    // ── Géométrie interne ─────────────────────────────────────────────────────
    private static final int NEEDLE_LEN = 20;

    // ── Couleurs ──────────────────────────────────────────────────────────────
    private static final int BG_COLOR       = 0x80000000;
    /**
     * Colours are ARGB, so the top byte is alpha: 0x80 is about half transparent and 0xFF is
     * opaque.
     */
    private static final int BORDER_COLOR   = 0xAA888888;
    private static final int TICK_COLOR     = 0xCCCCCCCC;
    private static final int CARDINAL_COLOR = 0xFFDDDDDD;
    private static final int NEEDLE_COLOR   = 0xFFEF4444;
    private static final int CENTER_COLOR   = 0xFFFFFFFF;

    // ── Bandes de distance ────────────────────────────────────────────────────
    private static final int[]    DIST_THRESHOLDS = {25, 50, 100, 200, 300, 400};
    /**
     * Has one more entry than DIST_THRESHOLDS, and the extra last entry covers distances of 400 or
     * more. For a distance of 120, the first threshold above it is 200 at index 3, which gives
     * 0xFFFFAA00.
     */
    private static final int[]    DIST_COLORS     = {
            0xFFFF2222, 0xFFFF6644, 0xFFFF8844, 0xFFFFAA00,
            0xFF44CC44, 0xFF22AACC, 0xFF4488FF,
    };
    /**
     * Indexed in parallel with DIST_COLORS, so a distance of 120 gets "Tempéré".
     */
    private static final String[] DIST_LABELS     = {
            "Brûlant", "Très chaud", "Chaud", "Tempéré",
            "Froid", "Très froid", "Glacial",
    };

    /**
     * Rendu principal.
     *
     * @param cx        centre X de la boussole
     * @param cy        centre Y de la boussole
     * @param scale     échelle (rayon 28*scale, texte 16*scale en dessous)
     */
    public void render(GuiGraphicsExtractor ctx, int cx, int cy, GameState state, float playerYaw, float scale, ZenaConfig config) {
        float   worldAngle = state.getTrackerWorldAngle();
        int     distance   = state.getTrackerDistance();
        boolean hasArrow   = state.isTrackerHasArrow();

        Font font = Minecraft.getInstance().font;

        // Mise à l'échelle autour du centre ; les coordonnées ci-dessous restent non mises à l'échelle.
        ctx.pose().pushMatrix();
        // Translate, scale, then translate back, so a point p lands at c + (p - c) * scale and the
        // centre stays fixed. At scale 2, a point at cx + 28 is drawn at cx + 56.
        ctx.pose().translate(cx, cy);
        ctx.pose().scale(scale, scale);
        ctx.pose().translate(-cx, -cy);

        // ── Fond avec bordure ─────────────────────────────────────────────────
        drawFilledCircle(ctx, cx, cy, RADIUS, BG_COLOR);
        drawCircleOutline(ctx, cx, cy, RADIUS, BORDER_COLOR);

        // ── Graduations ───────────────────────────────────────────────────────
        for (int i = 0; i < 8; i++) {
            // Angle 0 points along +x, and angles grow clockwise on screen because y grows
            // downward, so 90° is straight down.
            double a  = Math.toRadians(i * 45);
            // Each tick runs from radius 23 to 26, which keeps it just inside the border drawn at
            // 28.
            int    r0 = RADIUS - 5;
            int    r1 = RADIUS - 2;
            drawLine(ctx,
                    cx + (int)(Math.cos(a) * r0), cy + (int)(Math.sin(a) * r0),
                    cx + (int)(Math.cos(a) * r1), cy + (int)(Math.sin(a) * r1),
                    TICK_COLOR);
        }

        // ── Points cardinaux ──────────────────────────────────────────────────
        drawCardinal(ctx, font, cx, cy, "N", 270);
        // The letters sit at fixed screen angles and do not turn with yaw: sin(270°) = -1 puts N
        // above the centre and S at 90° below it.
        drawCardinal(ctx, font, cx, cy,  "S",  90);
        drawCardinal(ctx, font, cx, cy,  "E",   0);
        drawCardinal(ctx, font, cx, cy,  "W", 180);

        // ── Aiguille : ligne vers la direction corrigée ───────────────────────
        if (hasArrow) {
            // Direction vers la cible en espace écran, relative au yaw du joueur
            float screenDeg = worldAngle - playerYaw - 180.0f;
            // Example: when worldAngle is 90 above playerYaw, screenDeg is -90 and the needle
            // points straight up; when the two are equal, screenDeg is -180 and it points left.
            double screenRad = Math.toRadians(screenDeg);

            // The tip lies 20 px from the centre, inside the radius of 28; the int cast truncates
            // toward zero.
            int tipX = cx + (int)(Math.cos(screenRad) * NEEDLE_LEN);
            int tipY = cy + (int)(Math.sin(screenRad) * NEEDLE_LEN);

            // Ligne principale
            drawLine(ctx, cx, cy, tipX, tipY, NEEDLE_COLOR);
            // Micro-flèche V à la pointe
            double spread = Math.toRadians(25);
            int arrowLen  = 6;
            // Each barb takes a 6 px vector turned ±25° from the needle direction and subtracts it
            // from the tip, so the two barbs trail back toward the centre in a V.
            int ax1 = tipX - (int)(Math.cos(screenRad - spread) * arrowLen);
            int ay1 = tipY - (int)(Math.sin(screenRad - spread) * arrowLen);
            int ax2 = tipX - (int)(Math.cos(screenRad + spread) * arrowLen);
            int ay2 = tipY - (int)(Math.sin(screenRad + spread) * arrowLen);
            drawLine(ctx, tipX, tipY, ax1, ay1, NEEDLE_COLOR);
            drawLine(ctx, tipX, tipY, ax2, ay2, NEEDLE_COLOR);
        }

        // ── Point central blanc ───────────────────────────────────────────────
        ctx.fill(cx - 1, cy - 1, cx + 2, cy + 2, CENTER_COLOR);

        // ── Indicateur de distance — coloré, en dessous du cercle ─────────────
        int    distColor = getDistanceColor(distance);
        // The band colour applies in both cases. With an arrow the caption is the exact distance
        // in metres, and without one it is only the band label.
        String distText  = hasArrow ? distance + "m" : getDistanceLabel(distance);
        int    textW     = font.width(distText);
        // The caption is centred horizontally by subtracting half its width and sits 4 px below
        // the bottom of the circle.
        ctx.text(font, distText, cx - textW / 2, cy + RADIUS + 4, distColor, true);

        // Pairs with the pushMatrix above; no return falls between them, so the scale never leaks
        // into later HUD drawing.
        ctx.pose().popMatrix();
    }

    // ── Couleur / label de distance ───────────────────────────────────────────

    private int getDistanceColor(int distance) {
        // The comparison is strict, so a distance of exactly 25 falls into band 1, and a negative
        // distance falls into band 0.
        for (int i = 0; i < DIST_THRESHOLDS.length; i++) {
            if (distance < DIST_THRESHOLDS[i]) return DIST_COLORS[i];
        }
        return DIST_COLORS[DIST_COLORS.length - 1];
    }

    private String getDistanceLabel(int distance) {
        for (int i = 0; i < DIST_THRESHOLDS.length; i++) {
            if (distance < DIST_THRESHOLDS[i]) return DIST_LABELS[i];
        }
        return DIST_LABELS[DIST_LABELS.length - 1];
    }

    // ── Cardinal ──────────────────────────────────────────────────────────────

    private void drawCardinal(GuiGraphicsExtractor ctx, Font font,
                              int cx, int cy, String letter, int angleDeg) {
        double rad = Math.toRadians(angleDeg);
        // The letters sit on radius 19, inside the ticks. They are centred by half their width and
        // raised 4 px.
        int    r   = RADIUS - 9;
        int    tx  = cx + (int)(Math.cos(rad) * r);
        int    ty  = cy + (int)(Math.sin(rad) * r);
        int    tw  = font.width(letter);
        ctx.text(font, letter, tx - tw / 2, ty - 4, CARDINAL_COLOR, true);
    }

    // ── Primitives graphiques ─────────────────────────────────────────────────

    private void drawFilledCircle(GuiGraphicsExtractor ctx, int cx, int cy, int radius, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            // Half-width of row dy from sqrt(r² - dy²), truncated. For r = 28, dy = 0 gives a 57
            // px row and dy = ±28 gives a single pixel; the +1 is there because fill excludes its
            // far edge.
            int dx = (int) Math.sqrt(radius * radius - dy * dy);
            ctx.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
        }
    }

    private void drawCircleOutline(GuiGraphicsExtractor ctx, int cx, int cy, int radius, int color) {
        // Each chord spans 5.625°. drawLine includes both endpoints, so neighbouring chords share
        // their pixels and leave no gap.
        int segments = 64;
        for (int i = 0; i < segments; i++) {
            double a1 = 2.0 * Math.PI * i / segments;
            double a2 = 2.0 * Math.PI * (i + 1) / segments;
            drawLine(ctx,
                    cx + (int)(Math.cos(a1) * radius), cy + (int)(Math.sin(a1) * radius),
                    cx + (int)(Math.cos(a2) * radius), cy + (int)(Math.sin(a2) * radius),
                    color);
        }
    }

    /** Bresenham — 1 pixel rempli par appel. */
    private void drawLine(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2, int color) {
        // Integer Bresenham: err tracks the offset from the ideal line and each step moves x, y or
        // both toward the target. From (0,0) to (3,1) it fills (0,0), (1,0), (2,1), (3,1).
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;
        // Both endpoints are drawn, so a zero-length line still fills one pixel. The loop ends
        // because each step moves closer to (x2, y2).
        while (true) {
            ctx.fill(x1, y1, x1 + 1, y1 + 1, color);
            if (x1 == x2 && y1 == y2) break;
            int e2 = 2 * err;
            if (e2 > -dy) { err -= dy; x1 += sx; }
            if (e2 <  dx) { err += dx; y1 += sy; }
        }
    }
}
