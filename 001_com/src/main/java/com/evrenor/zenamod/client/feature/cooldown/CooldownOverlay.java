/*
 * Tracks named cooldowns reported through updateCooldown and draws them as a row of 16 px boxes,
 * each filling from the bottom as its cooldown runs down. Each report stores the remaining time
 * and the clock time it arrived. tick and render both estimate the current remaining time as the
 * reported value minus the time since the report. tick deletes entries that reach zero, and render
 * draws only in the GAME phase. Box order follows HashMap iteration, not insertion order, so it
 * can differ from the order the reports arrived.
 */
package com.evrenor.zenamod.client.feature.cooldown;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.ui.NeonUI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Overlay des cooldowns rendu sous forme de boîtes en bas de l'écran.
 * Chaque cooldown est représenté par une boîte avec nom et fond de progression.
 */
public class CooldownOverlay extends Feature {

    /**
     * Box i is drawn at baseX + 22 * i, leaving a 6 px gap between 16 px boxes.
     */
    private static final int BOX_SIZE = 16;
    private static final int BOX_SPACING = 22;

    /**
     * Entries are keyed by name, so a new report for the same name replaces the previous entry.
     */
    private final Map<String, CooldownEntry> cooldowns = new HashMap<>();

    public CooldownOverlay(GameState gameState, ZenaConfig config) {
        super("cooldown_overlay", "Cooldowns", gameState, config);
    }

    public void updateCooldown(String name, int remainingMs, int totalMs) {
        if (name == null) return;
        // A remaining time of zero or less removes the cooldown at once instead of storing it.
        if (remainingMs <= 0) {
            cooldowns.remove(name);
        } else {
            // The report is stored as a snapshot, so the display keeps counting down from
            // lastUpdateMs without needing an update every frame.
            cooldowns.put(name, new CooldownEntry(totalMs, remainingMs, System.currentTimeMillis()));
        }
    }

    @Override
    public void tick(Minecraft client) {
        long now = System.currentTimeMillis();
        // An explicit iterator is used so that it.remove() can delete entries during the loop
        // without a ConcurrentModificationException.
        Iterator<Map.Entry<String, CooldownEntry>> it = cooldowns.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, CooldownEntry> entry = it.next();
            CooldownEntry cd = entry.getValue();
            long elapsed = now - cd.lastUpdateMs;
            // For example, 2000 ms reported 2500 ms ago gives -500, so the entry is removed.
            int estimatedRemaining = cd.remainingMs - (int) elapsed;
            if (estimatedRemaining <= 0) {
                it.remove();
            }
        }
    }

    @Override
    public void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        if (gameState.getPhase() != GamePhase.GAME) return;
        if (cooldowns.isEmpty()) return;

        Minecraft client = Minecraft.getInstance();
        Font font = client.font;
        int screenH = client.getWindow().getGuiScaledHeight();

        int baseX = config.getCooldownX();
        // The X coordinate is used as configured. Only Y has a fallback for negative values: 55 px
        // above the bottom of the screen.
        int baseY = config.getCooldownY() >= 0 ? config.getCooldownY() : screenH - 55;

        long now = System.currentTimeMillis();
        int index = 0;

        int accent1Rgb = NeonUI.accent1(config) & 0x00FFFFFF;
        int bgPanelRgb = NeonUI.bgPanel(config) & 0x00FFFFFF;

        for (Map.Entry<String, CooldownEntry> entry : cooldowns.entrySet()) {
            String name = entry.getKey();
            CooldownEntry cd = entry.getValue();

            long elapsed = now - cd.lastUpdateMs;
            // The value is clamped at 0 because render can run after an entry has expired but
            // before the next tick removes it. A clamped 0 makes ready true.
            int estimatedRemaining = Math.max(0, cd.remainingMs - (int) elapsed);

            int x = baseX + index * BOX_SPACING;
            int y = baseY;

            boolean ready = estimatedRemaining <= 0;

            drawContext.fill(x, y, x + BOX_SIZE, y + BOX_SIZE, NeonUI.withAlpha(bgPanelRgb, 0xB8));

            // Progress is the fraction of the cooldown already elapsed. With total 4000 and
            // remaining 1000 it is 0.75, giving a fill of (int)(16 * 0.75) = 12 px. A total of
            // zero or less counts as complete.
            float progress = cd.totalMs > 0 ? 1.0f - (float) estimatedRemaining / cd.totalMs : 1.0f;
            progress = Math.min(1.0f, Math.max(0.0f, progress));

            // A partial bar grows upward from the bottom edge. Once progress reaches 1.0, the
            // whole box gets a fainter tint instead.
            if (progress < 1.0f) {
                int fillHeight = (int) (BOX_SIZE * progress);
                int fillColor = NeonUI.withAlpha(accent1Rgb, 0x70);
                drawContext.fill(x, y + BOX_SIZE - fillHeight, x + BOX_SIZE, y + BOX_SIZE, fillColor);
            } else {
                drawContext.fill(x, y, x + BOX_SIZE, y + BOX_SIZE, NeonUI.withAlpha(accent1Rgb, 0x40));
            }

            // Four 1 px fills form the border. They use the opaque accent colour when ready and a
            // fixed dark grey otherwise.
            int borderColor = ready ? 0xFF000000 | accent1Rgb : 0xFF3B3B46;
            drawContext.fill(x, y, x + BOX_SIZE, y + 1, borderColor);
            drawContext.fill(x, y + BOX_SIZE - 1, x + BOX_SIZE, y + BOX_SIZE, borderColor);
            drawContext.fill(x, y, x + 1, y + BOX_SIZE, borderColor);
            drawContext.fill(x + BOX_SIZE - 1, y, x + BOX_SIZE, y + BOX_SIZE, borderColor);

            int labelColorRgb = ready ? accent1Rgb : NeonUI.TEXT_SECONDARY;
            NeonUI.drawGlowText(drawContext, font, name, x, y + BOX_SIZE + 2, labelColorRgb);

            index++;
        }
    }

    @Override
    public void onReset() {
        cooldowns.clear();
    }

    /**
     * Holds one report unchanged. Later reports replace the whole object in the map.
     */
    private static class CooldownEntry {
        final int totalMs;
        final int remainingMs;
        final long lastUpdateMs;

        CooldownEntry(int totalMs, int remainingMs, long lastUpdateMs) {
            this.totalMs = totalMs;
            this.remainingMs = remainingMs;
            this.lastUpdateMs = lastUpdateMs;
        }
    }
}
