/*
 * Draws the active booster multiplier as pulsing gold text, only when the multiplier is above 1.0.
 * Its position comes from the config, or falls back to the HUD origin shifted 95 px down. The
 * text's alpha follows a sine of the wall clock, so the pulse continues regardless of tick rate.
 */
package com.evrenor.zenamod.client.feature.booster;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.ui.NeonUI;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Indicateur visuel du multiplicateur booster actif (ex: "⚡ x2.0").
 * Pulse doucement.
 */
public class BoosterIndicator extends Feature {

    private static final int GOLD_COLOR_RGB = 0xF59E0B;

    public BoosterIndicator(GameState gameState, ZenaConfig config) {
        super("booster_indicator", "Indicateur Booster", gameState, config);
    }

    @Override
    public void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        if (gameState.getBoosterMultiplier() <= 1.0f) return;

        Minecraft client = Minecraft.getInstance();
        Font font = client.font;

        // Each axis falls back on its own. A negative booster coordinate uses the matching HUD
        // coordinate instead.
        int x = (config.getBoosterX() >= 0 ? config.getBoosterX() : config.getHudX());
        int y = (config.getBoosterY() >= 0 ? config.getBoosterY() : config.getHudY() + 95);

        long time = System.currentTimeMillis();
        // sin(time / 400) repeats about every 2513 ms (2π × 400). Mapped to 0..1, it gives an
        // alpha from 0.65 to 1.0, which is 165 to 255 after scaling by 255 and truncating.
        double oscillation = (Math.sin(time / 400.0) + 1.0) / 2.0;
        float alpha = 0.65f + 0.35f * (float) oscillation;

        // Locale.US keeps a dot as the decimal separator. One decimal is shown, so a multiplier of
        // 2 prints as x2.0.
        String text = String.format(Locale.US, "\u26A1 x%.1f", gameState.getBoosterMultiplier());
        int mainColor = NeonUI.withAlpha(GOLD_COLOR_RGB, (int)(alpha * 255.0f));

        drawContext.text(font, text, x, y, mainColor, true);
    }
}
