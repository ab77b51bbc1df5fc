package com.evrenor.zenamod.client.ui;

import com.evrenor.zenamod.client.config.ZenaConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base class for ZenaMod screens that need smooth open animations.
 * Provides a slide-up + fade-in effect when the screen opens.
 */
public abstract class NeonScreen extends Screen {

    private long openTimeMs;
    private static final long OPEN_ANIM_MS = 200;

    protected NeonScreen(Component title) {
        super(title);
    }

    @Override
    protected void init() {
        super.init();
        // The timestamp is reset whenever init runs, so the animation restarts each time.
        openTimeMs = System.currentTimeMillis();
    }

    /**
     * Returns animation progress from 0.0 (just opened) to 1.0 (fully open)
     * with easeOutCubic easing.
     */
    protected float getOpenProgress() {
        long elapsed = System.currentTimeMillis() - openTimeMs;
        // Returning 1 here keeps t from passing 1 once the duration has elapsed.
        if (elapsed >= OPEN_ANIM_MS) return 1.0f;
        float t = (float) elapsed / OPEN_ANIM_MS;
        // easeOutCubic: 1 - (1 - t)^3
        float inv = 1.0f - t;
        // For example, t = 0.5 gives 1 - 0.125 = 0.875, so most of the motion happens in the first
        // half.
        return 1.0f - inv * inv * inv;
    }

    /**
     * Draws a fading overlay background. Alpha animates from 0 to 192.
     */
    protected void drawBackground(GuiGraphicsExtractor ctx, ZenaConfig config) {
        float progress = getOpenProgress();
        // For example, progress 0.5 gives alpha 96.
        int alpha = (int) (192 * progress); // max 0xC0 = 192
        int bg = NeonUI.withAlpha(config.getThemeBgBase(), alpha);
        ctx.fill(0, 0, this.width, this.height, bg);
    }

    /**
     * Draws a panel with slide-up animation. The panel starts 20px lower
     * and slides up to its final position during the open animation.
     */
    protected void drawSlidePanel(GuiGraphicsExtractor ctx, int x, int y, int w, int h, ZenaConfig config) {
        float progress = getOpenProgress();
        // The offset shrinks from 20 to 0. At progress 0.875 it is (int) 2.5 = 2.
        int slideOffset = (int) (20 * (1.0f - progress));
        int drawY = y + slideOffset;

        // Background panel with fade-in
        int bgAlpha = (int) (224 * progress);
        int bgColor = NeonUI.withAlpha(config.getThemeBgPanel(), bgAlpha);
        ctx.fill(x, drawY, x + w, drawY + h, bgColor);

        // Border with fade-in
        int borderAlpha = (int) (255 * progress);
        int borderColor = NeonUI.withAlpha(NeonUI.BORDER, borderAlpha);
        NeonUI.strokeRect(ctx, x, drawY, w, h, borderColor);
    }
}
