/*
 * Shows a scenario banner for 8 seconds. tick picks what to show and when: a fresh scenario
 * announcement from GameState, or, once the game phase begins, the first scenario if nothing has
 * been shown yet. render measures the time since displayStartMs, works out a fade alpha for the
 * last second, and positions the panel from config. It then draws through the static renderPanel,
 * which reads no instance state. onReset clears the state between games.
 */
package com.evrenor.zenamod.client.feature.scenario;

import com.evrenor.zenamod.client.config.InterfaceEditScreen;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Displays the current scenario as a temporary banner.
 * Shows when a scenario is announced or at the start of a game.
 * Hidden after 8 seconds, fading out during the last second.
 */
public class ScenarioIndicator extends Feature {

    private static final long DISPLAY_DURATION_MS = 8000; // 8 seconds
    private static final long FADE_DURATION_MS = 1000; // 1 second fade

    /** Shared preview dimensions. */
    public static final int PREVIEW_WIDTH = 200;
    /**
     * PREVIEW_HEIGHT is used as the banner's height.
     */
    public static final int PREVIEW_HEIGHT = 32;

    /**
     * An empty displayedScenario means nothing is shown. It is cleared only by onReset, so the
     * phase GAME fallback in tick fires at most once per reset.
     */
    private String displayedScenario = "";
    private String displayedDescription = "";
    /**
     * displayStartMs is both the display start time and the timestamp of the last accepted
     * announcement, so an announcement is accepted only if it is newer.
     */
    private long displayStartMs = 0;
    /**
     * Remembers the last scenario1 shown, so the same name is not shown again by the phase GAME
     * fallback.
     */
    private String lastTrackedScenario = "";

    public ScenarioIndicator(GameState gameState, ZenaConfig config) {
        super("scenario_indicator", "Indicateur Scénario", gameState, config);
    }

    @Override
    public void tick(class_310 client) {
        // Check for new scenario announcement (fresh announcements only)
        String announced = gameState.getLastAnnouncedScenario();
        long announcedTime = gameState.getScenarioAnnouncedTimeMs();
        // Storing announcedTime in displayStartMs means the same announcement passes this test
        // only once. After onReset, any announcement with a positive time passes again.
        if (!announced.isEmpty() && announcedTime > displayStartMs) {
            displayedScenario = announced;
            // An unknown name yields a null description, and render then skips drawing altogether.
            displayedDescription = ScenarioDatabase.getDescription(announced);
            displayStartMs = announcedTime;
        }

        // Also show current scenario_1 at game start if not yet displayed
        if (gameState.getPhase() == GamePhase.GAME && displayedScenario.isEmpty()) {
            String scenario1Name = gameState.getScenario1();
            if (!scenario1Name.isEmpty() && !scenario1Name.equals(lastTrackedScenario)) {
                displayedScenario = scenario1Name;
                displayedDescription = ScenarioDatabase.getDescription(scenario1Name);
                displayStartMs = System.currentTimeMillis();
                lastTrackedScenario = scenario1Name;
            }
        }
    }

    @Override
    public void render(class_332 ctx, class_9779 tickCounter) {
        if (displayedScenario.isEmpty() || displayedDescription == null) return;

        long elapsed = System.currentTimeMillis() - displayStartMs;
        if (elapsed > DISPLAY_DURATION_MS) return;

        // Hide when interface editor is open
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof InterfaceEditScreen) return;

        // Calculate alpha (fade out in last second)
        float alpha;
        // Example: elapsed 7500 ms gives alpha (8000 - 7500) / 1000 = 0.5. Anything up to 7000 ms
        // stays at 1.0.
        if (elapsed > DISPLAY_DURATION_MS - FADE_DURATION_MS) {
            alpha = (float) (DISPLAY_DURATION_MS - elapsed) / FADE_DURATION_MS;
        } else {
            alpha = 1.0f;
        }

        class_327 tr = client.field_1772;
        int screenW = client.method_22683().method_4486();

        String titleLine = "⚡ Scénario: " + displayedScenario;
        String descLine = displayedDescription;

        // The panel is 20 wider than the longer line, which gives 10 pixels each side, matching
        // the text x offset of panelX + 10.
        int panelWidth = Math.max(tr.method_1727(titleLine), tr.method_1727(descLine)) + 20;
        int panelHeight = PREVIEW_HEIGHT;
        // A negative configured X centers the panel horizontally. Y is always taken from config.
        int panelX = config.getScenarioX() >= 0 ? config.getScenarioX() : (screenW - panelWidth) / 2;
        int panelY = config.getScenarioY();

        renderPanel(ctx, tr, panelX, panelY, panelWidth, panelHeight, titleLine, descLine, alpha);
    }

    /**
     * Draws the scenario panel with the given fade alpha.
     */
    public static void renderPanel(class_332 ctx, class_327 tr, int panelX, int panelY,
                                   int panelWidth, int panelHeight,
                                   String titleLine, String descLine, float alpha) {
        // Background
        int bgAlpha = ((int) (alpha * 192)) << 24; // 75% black
        ctx.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, bgAlpha);

        // Purple accent top line (2px)
        int accentAlpha = ((int) (alpha * 255)) << 24;
        ctx.method_25294(panelX, panelY, panelX + panelWidth, panelY + 2, 0xA78BFA | accentAlpha);

        // Title and description
        int titleColor = 0xA78BFA | ((int) (alpha * 255)) << 24;
        int descColor = 0xCCCCCC | ((int) (alpha * 255)) << 24;
        // The title sits 5 and the description 18 pixels below the panel top, both within its
        // 32-pixel height.
        ctx.method_51433(tr, titleLine, panelX + 10, panelY + 5, titleColor, true);
        ctx.method_51433(tr, descLine, panelX + 10, panelY + 18, descColor, true);
    }

    @Override
    public void onReset() {
        // Clearing displayStartMs to 0 lets the next announcement with any positive time be
        // accepted, and clearing lastTrackedScenario lets scenario1 show again in the next game.
        displayedScenario = "";
        displayedDescription = "";
        displayStartMs = 0;
        lastTrackedScenario = "";
    }
}
