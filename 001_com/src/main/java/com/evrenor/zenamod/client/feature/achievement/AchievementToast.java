/*
 * Queues achievement notifications and shows them one at a time as a panel that slides in from the
 * right, stays, then slides back out. showAchievement only adds an entry to the queue. tick
 * retires the active toast once its full lifetime has passed and promotes the next queued entry,
 * recording its start time. render derives the slide offset from the time since that start and
 * draws the panel, border, accent bar and three text rows. onReset drops both the queue and the
 * active toast.
 */
package com.evrenor.zenamod.client.feature.achievement;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.ui.NeonUI;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Toast de notification animé avec contour néon, glow et barre d'accent.
 */
public class AchievementToast extends Feature {

    /**
     * A toast lives for DISPLAY_DURATION_MS + SLIDE_DURATION_MS, which is 5300 ms. The slide-in
     * takes the first 300 ms and the slide-out runs from 5000 to 5300 ms.
     */
    private static final long DISPLAY_DURATION_MS = 5000;
    private static final long SLIDE_DURATION_MS = 300;
    private static final int PANEL_HEIGHT = 35;
    private static final int PADDING = 8;
    private static final int ACCENT_BAR_WIDTH = 3;
    private static final int GOLD_COLOR_RGB = 0xF59E0B;
    private static final int WHITE_RGB = 0xFFFFFF;
    private static final int GRAY_RGB = 0xA0A0AB;

    /**
     * Toasts wait here in first-in first-out order. Only activeToast is drawn, timed from
     * activeToastStartMs.
     */
    private final Queue<ToastEntry> pendingToasts = new ArrayDeque<>();
    private ToastEntry activeToast = null;
    private long activeToastStartMs = 0;

    public AchievementToast(GameState gameState, ZenaConfig config) {
        super("achievement_toast", "Achievements", gameState, config);
    }

    public void showAchievement(String name, String description) {
        // Nulls become empty strings, so render can measure and draw the text without null checks.
        pendingToasts.add(new ToastEntry(name != null ? name : "", description != null ? description : ""));
    }

    @Override
    public void tick(Minecraft client) {
        long now = System.currentTimeMillis();

        // Because the test is strict, a toast is still shown at exactly 5300 ms and is cleared on
        // the first tick after that. The same tick can then start the next queued toast.
        if (activeToast != null && now - activeToastStartMs > DISPLAY_DURATION_MS + SLIDE_DURATION_MS) {
            activeToast = null;
        }
        if (activeToast == null && !pendingToasts.isEmpty()) {
            activeToast = pendingToasts.poll();
            // The start time is taken here, so a toast's animation begins at the first tick after
            // it is queued, not when showAchievement is called.
            activeToastStartMs = now;
        }
    }

    @Override
    public void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        if (activeToast == null) return;

        long now = System.currentTimeMillis();
        long elapsed = now - activeToastStartMs;

        Minecraft client = Minecraft.getInstance();
        Font font = client.font;
        int screenW = client.getWindow().getGuiScaledWidth();

        String titleText = "\uD83C\uDFC6 Succès débloqué !";
        String nameText = activeToast.name;
        String descText = activeToast.description;

        // The panel fits the widest of the three lines. For example, a widest line of 100 px gives
        // a panel of 100 + 16 + 3 = 119 px.
        int contentWidth = Math.max(font.width(titleText),
                Math.max(font.width(nameText), font.width(descText)));
        int panelWidth = contentWidth + PADDING * 2 + ACCENT_BAR_WIDTH;

        float slideOffset;
        // The offset pushes the panel to the right. With panelWidth 119, at 150 ms the progress is
        // 0.5, giving an offset of 0.5 * 129 = 64.5 px. Between 300 and 5000 ms the offset is 0,
        // and at 5150 ms it is 64.5 px again while sliding out.
        if (elapsed < SLIDE_DURATION_MS) {
            float progress = (float) elapsed / SLIDE_DURATION_MS;
            slideOffset = (1.0f - progress) * (panelWidth + 10);
        } else if (elapsed > DISPLAY_DURATION_MS) {
            float progress = (float) (elapsed - DISPLAY_DURATION_MS) / SLIDE_DURATION_MS;
            slideOffset = progress * (panelWidth + 10);
        } else {
            slideOffset = 0.0f;
        }

        int defaultPanelX = screenW - panelWidth - 5;
        // A negative configured X selects the default position, right-aligned 5 px from the edge.
        // The offset is added after that choice, so a custom position slides as well.
        int panelX = (int) ((config.getAchievementX() >= 0 ? config.getAchievementX() : defaultPanelX) + slideOffset);
        int panelY = config.getAchievementY();

        // The alpha byte is masked off so that withAlpha can apply the 0xD0 translucency.
        int bgPanelRgb = NeonUI.bgPanel(config) & 0x00FFFFFF;
        drawContext.fill(panelX, panelY, panelX + panelWidth, panelY + PANEL_HEIGHT,
                NeonUI.withAlpha(bgPanelRgb, 0xD0));
        NeonUI.drawNeonBorder(drawContext, panelX, panelY, panelWidth, PANEL_HEIGHT,
                NeonUI.BORDER);
        NeonUI.drawAccentBarLeft(drawContext, panelX, panelY, PANEL_HEIGHT, GOLD_COLOR_RGB);

        int textX = panelX + ACCENT_BAR_WIDTH + PADDING;
        // The three rows sit 4, 15 and 25 px below the panel top, inside its 35 px height.
        NeonUI.drawGlowText(drawContext, font, titleText, textX, panelY + 4, GOLD_COLOR_RGB);
        NeonUI.drawGlowText(drawContext, font, nameText, textX, panelY + 15, WHITE_RGB);
        NeonUI.drawGlowText(drawContext, font, descText, textX, panelY + 25, GRAY_RGB);
    }

    @Override
    public void onReset() {
        pendingToasts.clear();
        activeToast = null;
        activeToastStartMs = 0;
    }

    private static class ToastEntry {
        final String name;
        final String description;

        ToastEntry(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }
}
