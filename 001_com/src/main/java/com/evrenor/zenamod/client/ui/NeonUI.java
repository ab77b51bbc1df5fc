package com.evrenor.zenamod.client.ui;

import com.evrenor.zenamod.client.config.ZenaConfig;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Dark theme UI helpers.
 */
public final class NeonUI {

    // Accent colors
    public static final int ACCENT         = 0x00DDFF;   // electric cyan
    public static final int SUCCESS        = 0x2ECC71;   // clean green
    public static final int DANGER         = 0xFF5E5E;   // warm red
    public static final int GOLD           = 0xF59E0B;   // amber/gold highlight

    // Text colors
    public static final int TEXT_PRIMARY   = 0xE8E8EE;
    public static final int TEXT_SECONDARY = 0xA0A0AB;
    public static final int TEXT_MUTED     = 0x6E6E78;
    public static final int TEXT_TITLE     = 0xFFFFFF;

    // Layout colors
    public static final int BORDER         = 0x3B3B46;
    public static final int HAIRLINE       = 0x14FFFFFF;  // white at ~8%
    public static final int SURFACE        = 0x121216;
    public static final int PAGE_BG        = 0x1B1B1D;

    /**
     * 0xB8 = 184, and 184 / 255 ≈ 72%.
     */
    public static final int PANEL_ALPHA    = 0xB8; // ~72% opacity

    private NeonUI() {}

    /**
     * Returns the primary theme accent as ARGB.
     */
    public static int accent1(ZenaConfig config) {
        // The config color is ORed in unmasked, so it must be 24-bit RGB.
        return 0xFF000000 | config.getThemeAccent1();
    }

    /**
     * Returns the secondary theme accent as ARGB.
     */
    public static int accent2(ZenaConfig config) {
        return 0xFF000000 | config.getThemeAccent2();
    }

    /**
     * Returns the tertiary theme accent as ARGB.
     */
    public static int accent3(ZenaConfig config) {
        return 0xFF000000 | config.getThemeAccent3();
    }

    /**
     * Returns the base background color with near-full opacity.
     */
    public static int bgBase(ZenaConfig config) {
        // 0xF0 is 240 of 255 alpha.
        return 0xF0000000 | config.getThemeBgBase();
    }

    /**
     * Returns the panel background color with transparency.
     */
    public static int bgPanel(ZenaConfig config) {
        // << binds tighter than |, so this is (0xB8 << 24) | panel color. The config value is not
        // masked, so it must hold only 24 bits.
        return PANEL_ALPHA << 24 | config.getThemeBgPanel();
    }

    /**
     * Mix a color with alpha.
     */
    public static int withAlpha(int rgb, int alpha) {
        // alpha is expected in 0–255, and any alpha in rgb is discarded. For example,
        // withAlpha(0xFF112233, 0x80) gives 0x80112233.
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Draws a filled rectangle with a hairline outline. The glow size is ignored.
     */
    public static void drawGlowRect(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int color, int glowSize) {
        // Main fill
        ctx.fill(x, y, x + w, y + h, color);
        strokeRect(ctx, x, y, w, h, HAIRLINE);
    }

    /**
     * Draws a neon border (1px stroke with full opacity).
     */
    public static void drawNeonBorder(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int color) {
        int neonColor = 0xFF000000 | (color & 0xFFFFFF);
        strokeRect(ctx, x, y, w, h, neonColor);
    }

    /**
     * Draws a 1px stroke outline.
     */
    public static void strokeRect(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int argb) {
        // Top and bottom span the full width. Left and right skip the first and last rows, so no
        // corner pixel is drawn twice, which would show with translucent colors.
        ctx.fill(x, y, x + w, y + 1, argb);         // top
        ctx.fill(x, y + h - 1, x + w, y + h, argb); // bottom
        ctx.fill(x, y + 1, x + 1, y + h - 1, argb); // left
        ctx.fill(x + w - 1, y + 1, x + w, y + h - 1, argb); // right
    }

    /**
     * Draws opaque text with a shadow.
     */
    public static void drawGlowText(GuiGraphicsExtractor ctx, Font font, String text, int x, int y, int color) {
        // Alpha is forced to full, so callers can pass the 24-bit constants above.
        ctx.text(font, text, x, y, color | 0xFF000000, true);
    }

    /**
     * Draws centered text with glow.
     */
    public static void drawCenteredGlowText(GuiGraphicsExtractor ctx, Font font, String text, int centerX, int y, int color) {
        int w = font.width(text);
        // Integer division shifts odd-width text half a pixel left.
        drawGlowText(ctx, font, text, centerX - w / 2, y, color);
    }

    /**
     * Draws a progress bar with neon fill.
     */
    public static void drawProgressBar(GuiGraphicsExtractor ctx, int x, int y, int w, int h, float progress, int fillColor, int bgColor) {
        // Out-of-range progress is clamped. For example, w = 100 at 0.333 fills (int) 33.3 = 33px.
        progress = Math.max(0f, Math.min(1f, progress));
        // Background
        ctx.fill(x, y, x + w, y + h, bgColor);
        // Fill
        int fillW = (int)(w * progress);
        // At zero width the fill call is skipped.
        if (fillW > 0) {
            ctx.fill(x, y, x + fillW, y + h, (fillColor | 0xFF000000));
        }
        // Border
        strokeRect(ctx, x, y, w, h, HAIRLINE);
    }

    /**
     * Draws a hairline separator, faintly tinted with color, or faint white when color is 0.
     */
    public static void drawSeparator(GuiGraphicsExtractor ctx, int x, int y, int w, int color) {
        ctx.fill(x, y, x + w, y + 1, color == 0 ? HAIRLINE : withAlpha(color, 60));
    }

    /**
     * Draws a styled panel with border accent.
     */
    public static void drawPanel(GuiGraphicsExtractor ctx, int x, int y, int w, int h, ZenaConfig config) {
        drawPanel(ctx, x, y, w, h, config, BORDER);
    }

    /**
     * Draws a styled panel with customizable border color.
     */
    public static void drawPanel(GuiGraphicsExtractor ctx, int x, int y, int w, int h, ZenaConfig config, int borderColor) {
        ctx.fill(x, y, x + w, y + h, bgPanel(config));
        // drawNeonBorder forces full alpha, so the border is always opaque.
        drawNeonBorder(ctx, x, y, w, h, borderColor & 0xFFFFFF);
    }

    /**
     * Draw left accent bar.
     */
    public static void drawAccentBarLeft(GuiGraphicsExtractor ctx, int x, int y, int h, int color) {
        ctx.fill(x, y, x + 2, y + h, color | 0xFF000000);
    }

    /**
     * Draw top accent bar.
     */
    public static void drawAccentBarTop(GuiGraphicsExtractor ctx, int x, int y, int w, int color) {
        ctx.fill(x, y, x + w, y + 2, color | 0xFF000000);
    }
}
