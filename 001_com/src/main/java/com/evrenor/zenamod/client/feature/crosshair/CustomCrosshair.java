/*
 * Draws a replacement crosshair at the center of the GUI-scaled screen while the feature is
 * enabled and the game phase is GAME. The constructor stores itself in a static field, and the
 * static helpers read config and game state through that instance, so they give real answers only
 * after construction. render checks shouldCustomize, then renderCrosshair picks a role-based
 * color, optionally paints a translucent filled disc underneath, and hands off to the cross, dot
 * or circle painters according to the configured style string.
 */
package com.evrenor.zenamod.client.feature.crosshair;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.PlayerRole;
import com.evrenor.zenamod.client.ui.NeonUI;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Crosshair personnalise, affiche pendant la phase GAME quand la feature est active.
 * 4 styles : CROSS (default), DOT, CIRCLE et CROSS_DOT.
 *
 * Couleur par ROLE (3 valeurs ARGB distinctes configurables) :
 *   - HUMAIN  : crosshairColorHuman  (-1 = accent1)
 *   - ZOMBIE/PREMIER_ZOMBIE : crosshairColorZombie (-1 = accent2)
 *   - ROI     : crosshairColorKing   (-1 = DEFAULT_COLOR_KING)
 *
 * Glow renforce : halo semi-transparent autour du crosshair si
 * crosshairGlow=true.
 */
public class CustomCrosshair extends Feature {

    /**
     * Last constructed instance. It is null until the constructor runs, and in that case every
     * static helper falls back or returns early.
     */
    private static CustomCrosshair instance;
    private static final int DEFAULT_COLOR_KING = 0xFFF59E0B;

    public CustomCrosshair(GameState gameState, ZenaConfig config) {
        super("custom_crosshair", "Crosshair Custom", gameState, config);
        instance = this;
    }

    public static boolean shouldCustomize() {
        if (instance == null) return false;
        if (!instance.isEnabled()) return false;
        return instance.gameState.getPhase() == GamePhase.GAME;
    }

    /**
     * Each role reads its own config value, where -1 means use a theme default. Any other value is
     * ORed with 0xFF000000, so a configured 0x00FF00 becomes 0xFF00FF00 and is always drawn opaque
     * whatever its alpha byte. Without an instance, a fixed opaque color is returned.
     */
    public static int getCrosshairColor() {
        if (instance == null) return 0xFF00DDFF;
        ZenaConfig cfg = instance.config;
        return switch (instance.gameState.getRole()) {
            case HUMAIN -> {
                int custom = cfg.getCrosshairColorHuman();
                yield custom == -1 ? NeonUI.accent1(cfg) : (custom | 0xFF000000);
            }
            case ROI -> {
                int custom = cfg.getCrosshairColorKing();
                yield custom == -1 ? DEFAULT_COLOR_KING : (custom | 0xFF000000);
            }
            // Both zombie roles share one configured color.
            case ZOMBIE, PREMIER_ZOMBIE -> {
                int custom = cfg.getCrosshairColorZombie();
                yield custom == -1 ? NeonUI.accent2(cfg) : (custom | 0xFF000000);
            }
        };
    }

    /**
     * Rendu du crosshair custom centre sur l'ecran.
     */
    public static void renderCrosshair(GuiGraphicsExtractor ctx, int screenW, int screenH) {
        // renderCrosshair does not check enablement or phase itself; render makes that check
        // through shouldCustomize before calling it.
        if (instance == null) return;
        ZenaConfig cfg = instance.config;
        int cx = screenW / 2;
        int cy = screenH / 2;
        int color = getCrosshairColor();
        int size = cfg.getCrosshairSize();
        boolean glow = cfg.isCrosshairGlow();
        String style = cfg.getCrosshairStyle();

        // Glow : halo semi-transparent sous le crosshair
        if (glow) {
            int glowColor = NeonUI.withAlpha(color, 0x30);
            // The disc is painted before the style shapes so that they land on top of it. Its
            // radius is size+2, so a size of 4 gives a disc 13 pixels across at alpha 0x30.
            renderFilledCircle(ctx, cx, cy, size + 2, glowColor);
        }

        // Any unrecognized style string, including CROSS, falls through to the default cross.
        switch (style) {
            case "DOT" -> renderDot(ctx, cx, cy, size, color, glow);
            case "CIRCLE" -> renderCircle(ctx, cx, cy, size, color, glow);
            case "CROSS_DOT" -> {
                renderCross(ctx, cx, cy, size, color, glow);
                // The center dot is a third of the size, at least 1, and never glows. For size 4
                // this gives 4/3=1, half 0, so a single pixel.
                renderDot(ctx, cx, cy, Math.max(1, size / 3), color, false);
            }
            default -> renderCross(ctx, cx, cy, size, color, glow);
        }
    }

    private static void renderCross(GuiGraphicsExtractor ctx, int cx, int cy, int size, int color, boolean glow) {
        if (glow) {
            int dimColor = NeonUI.withAlpha(color, 0x60);
            // The glow extends one pixel beyond each arm on every side.
            ctx.fill(cx - size - 1, cy - 1, cx + size + 2, cy + 2, dimColor);      // horizontal glow
            ctx.fill(cx - 1, cy - size - 1, cx + 2, cy + size + 2, dimColor);      // vertical glow
        }
        ctx.fill(cx - size, cy, cx + size + 1, cy + 1, color);      // horizontal
        ctx.fill(cx, cy - size, cx + 1, cy + size + 1, color);      // vertical
    }

    /**
     * Draws a square with side 2*(size/2)+1, so even sizes round up to the next odd side: size 4
     * and size 5 both give a 5-pixel square.
     */
    private static void renderDot(GuiGraphicsExtractor ctx, int cx, int cy, int size, int color, boolean glow) {
        int half = size / 2;
        if (glow) {
            int dimColor = NeonUI.withAlpha(color, 0x60);
            ctx.fill(cx - half - 1, cy - half - 1, cx + half + 2, cy + half + 2, dimColor);
        }
        ctx.fill(cx - half, cy - half, cx + half + 1, cy + half + 1, color);
    }

    /**
     * The glow ring sits one pixel outside the main ring, at alpha 0x40.
     */
    private static void renderCircle(GuiGraphicsExtractor ctx, int cx, int cy, int radius, int color, boolean glow) {
        if (glow) {
            int dimColor = NeonUI.withAlpha(color, 0x40);
            renderCircleOutline(ctx, cx, cy, radius + 1, dimColor);
        }
        renderCircleOutline(ctx, cx, cy, radius, color);
    }

    /** Contour de cercle : balayage en lignes puis en colonnes, pixel par pixel. */
    private static void renderCircleOutline(GuiGraphicsExtractor ctx, int cx, int cy, int radius, int color) {
        // The row sweep places one pixel at each end of every row, which leaves gaps where the
        // curve is nearly horizontal; the column sweep fills those gaps. For radius 3, the rows
        // give half-widths 0, 2, 2, 3, 2, 2, 0 from top to bottom.
        for (int dy = -radius; dy <= radius; dy++) {
            int halfWidth = (int) Math.sqrt(radius * radius - dy * dy);
            ctx.fill(cx - halfWidth, cy + dy, cx - halfWidth + 1, cy + dy + 1, color);
            ctx.fill(cx + halfWidth, cy + dy, cx + halfWidth + 1, cy + dy + 1, color);
        }
        for (int dx = -radius; dx <= radius; dx++) {
            int halfHeight = (int) Math.sqrt(radius * radius - dx * dx);
            ctx.fill(cx + dx, cy - halfHeight, cx + dx + 1, cy - halfHeight + 1, color);
            ctx.fill(cx + dx, cy + halfHeight, cx + dx + 1, cy + halfHeight + 1, color);
        }
    }

    /** Disque plein (pour le glow). */
    private static void renderFilledCircle(GuiGraphicsExtractor ctx, int cx, int cy, int radius, int color) {
        // Each row is a single fill spanning the truncated half-width on both sides of the center,
        // so the disc is symmetric and 2*radius+1 pixels wide at its middle row.
        for (int dy = -radius; dy <= radius; dy++) {
            int halfWidth = (int) Math.sqrt(radius * radius - dy * dy);
            ctx.fill(cx - halfWidth, cy + dy, cx + halfWidth + 1, cy + dy + 1, color);
        }
    }

    @Override
    public void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        if (!shouldCustomize()) return;
        Minecraft mc = Minecraft.getInstance();
        // Halving the GUI-scaled dimensions centers the crosshair in the same coordinate space
        // that fill uses, at any GUI scale.
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        renderCrosshair(drawContext, w, h);
    }

    /**
     * Nothing to clear: the only state is the static instance, which stays set.
     */
    @Override
    public void onReset() {
        // Rien a reset
    }
}
