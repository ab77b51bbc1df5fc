/*
 * Tints the screen edges green while a game is running and the player's role is anything other
 * than HUMAIN. render stops early in every other case. Otherwise renderVignette splits an edge
 * depth of 40% of each dimension into 12 adjacent strips per side. It passes each strip's
 * rectangle and ARGB color to ctx.method_25294. Opacity falls off quadratically from the outer
 * strip inward, and the faintest strips round to zero and are skipped.
 */
package com.evrenor.zenamod.client.feature.overlay;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.PlayerRole;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public class ZombieOverlay extends Feature {

    private static final int GREEN_RGB = 0x00FF00;
    /**
     * This is the alpha byte (0..255) of the outermost strip, and the highest alpha any strip
     * gets.
     */
    private static final int MAX_ALPHA = 26; // ~10% opacity
    private static final int BANDS = 12;
    private static final float EDGE_FRACTION = 0.40f; // 40% of each dimension

    public ZombieOverlay(GameState gameState, ZenaConfig config) {
        super("zombie_overlay", "Teinte Zombie", gameState, config);
    }

    @Override
    public void render(class_332 ctx, class_9779 tickCounter) {
        // Only show during active game and when player is not human
        if (gameState.getPhase() != GamePhase.GAME) {
            return;
        }

        PlayerRole role = gameState.getRole();
        if (role == PlayerRole.HUMAIN) {
            return; // Humans don't get the overlay
        }

        class_310 mc = class_310.method_1551();
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();

        renderVignette(ctx, w, h);
    }

    private void renderVignette(class_332 ctx, int w, int h) {
        // For w = 1000, edgeW = 400, so the left and right strips together cover 40% of the width
        // from each side.
        int edgeW = (int) (w * EDGE_FRACTION);
        int edgeH = (int) (h * EDGE_FRACTION);

        for (int i = 0; i < BANDS; i++) {
            // Trace: i=0 gives t=1 and alpha 26. i=9 gives t=0.25 and alpha (int)1.625 = 1. i=10
            // and i=11 give alpha 0, so the two innermost strips are never drawn.
            float t = (float) (BANDS - i) / BANDS; // 1.0 at outermost, decreasing inward
            int alpha = (int) (MAX_ALPHA * t * t); // quadratic falloff — gentler
            if (alpha <= 0) continue;
            // Alpha goes in the top byte over the RGB green, for example 26 gives 0x1A00FF00.
            int color = (alpha << 24) | GREEN_RGB;

            // The strips are adjacent, not nested, and integer division spreads the remainder. For
            // edgeW = 400: i=0 covers 0..33 and i=1 covers 33..66. The vertical and horizontal
            // strips overlap in the corners, so those areas get both tints.
            int x0 = edgeW * i / BANDS;
            int x1 = edgeW * (i + 1) / BANDS;
            int y0 = edgeH * i / BANDS;
            int y1 = edgeH * (i + 1) / BANDS;

            // Left edge
            ctx.method_25294(x0, 0, x1, h, color);
            // Right edge
            ctx.method_25294(w - x1, 0, w - x0, h, color);
            // Top edge
            ctx.method_25294(0, y0, w, y1, color);
            // Bottom edge
            ctx.method_25294(0, h - y1, w, h - y0, color);
        }
    }
}
