/*
 * Tints the screen edges for any player whose role is not HUMAIN, and only while the phase is
 * GAME. Each frame, render reads the GUI-scaled window size and renderVignette paints 12 nested
 * bands along all four edges. Together they cover the outer 40% of the width and height from each
 * side, in the theme's accent3 colour read fresh from the config.
 */
package com.evrenor.zenamod.client.feature.overlay;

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
 * Vignette zombie — bandes concentriques (couleur accent3 du theme, alpha max ~15%),
 * affichee en partie pour tout joueur qui n'est pas humain.
 */
public class ZombieOverlay extends Feature {

    /**
     * 37 of 255 is about 14.5%, and only the outermost band reaches it.
     */
    private static final int MAX_ALPHA = 37; // ~15%
    private static final int BANDS = 12;
    private static final float EDGE_FRACTION = 0.4f;

    public ZombieOverlay(GameState gameState, ZenaConfig config) {
        super("zombie_overlay", "Teinte Zombie", gameState, config);
    }

    @Override
    public void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        if (gameState.getPhase() != GamePhase.GAME) {
            return;
        }
        if (gameState.getRole() == PlayerRole.HUMAIN) return;

        Minecraft mc = Minecraft.getInstance();
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        renderVignette(ctx, w, h);
    }

    private void renderVignette(GuiGraphicsExtractor ctx, int w, int h) {
        int vignetteRgb = config.getThemeAccent3();
        int edgeW = (int) (w * EDGE_FRACTION);
        int edgeH = (int) (h * EDGE_FRACTION);
        for (int i = 0; i < BANDS; i++) {
            // intensite forte au bord, decroissante vers l'interieur
            float t = (BANDS - i) / (float) BANDS; // 1 -> bord, ~0 -> centre
            // Alpha falls with the square of t: band 0 gets 37, band 6 gets 9 (0.25 × 37) and band
            // 11 gets 0, so the check below skips only that innermost band.
            int alpha = (int) (MAX_ALPHA * t * t);
            if (alpha <= 0) continue;
            int color = NeonUI.withAlpha(vignetteRgb, alpha);
            // Multiplying before dividing spreads the integer rounding evenly; with edgeW 192,
            // band 0 spans 0 to 16 and band 1 spans 16 to 32.
            int x0 = (edgeW * i) / BANDS;
            int x1 = (edgeW * (i + 1)) / BANDS;
            int y0 = (edgeH * i) / BANDS;
            int y1 = (edgeH * (i + 1)) / BANDS;
            // The vertical strips run the full height and the horizontal strips the full width, so
            // in each corner two bands overlap and their alphas stack.
            ctx.fill(x0, 0, x1, h, color);
            ctx.fill(w - x1, 0, w - x0, h, color);
            ctx.fill(0, y0, w, y1, color);
            ctx.fill(0, h - y1, w, h - y0, color);
        }
    }
}
