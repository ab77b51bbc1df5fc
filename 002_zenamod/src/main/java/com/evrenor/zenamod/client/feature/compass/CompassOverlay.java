/*
 * Shows the compass only during GAME, for any role but HUMAIN, while the tracker has been updated
 * within the last 3000 ms, a player exists and the position editor is closed. The position comes
 * from config, or from the right-edge and mid-height defaults when the stored value is negative.
 */
package com.evrenor.zenamod.client.feature.compass;

import com.evrenor.zenamod.client.config.InterfaceEditScreen;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.PlayerRole;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Tracker Boussole.
 * Skip si l'écran d'édition de positions est ouvert.
 */
public class CompassOverlay extends Feature {

    private final CompassRenderer renderer = new CompassRenderer();

    private static final long TRACKER_TIMEOUT_MS = 3000L;

    public CompassOverlay(GameState gameState, ZenaConfig config) {
        super("compass_overlay", "Boussole Tracker", gameState, config);
    }

    /** Renderer exposé pour les autres écrans. */
    public CompassRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void render(class_332 ctx, class_9779 tickCounter) {
        if (gameState.getPhase() != GamePhase.GAME) return;
        if (gameState.getRole() == PlayerRole.HUMAIN) return;

        // With a last update 3500 ms ago, elapsed exceeds 3000 and the compass is hidden until new
        // tracker data arrives.
        long elapsed = System.currentTimeMillis() - gameState.getTrackerLastUpdateMs();
        if (elapsed > TRACKER_TIMEOUT_MS) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        // Pas de rendu tant que l'écran d'édition est ouvert
        if (mc.field_1755 instanceof InterfaceEditScreen) return;

        float playerYaw = mc.field_1724.method_36454();
        int   screenW   = mc.method_22683().method_4486();
        int   screenH   = mc.method_22683().method_4502();

        // Any negative stored coordinate means no saved position; these defaults match
        // defaultCenterX and defaultCenterY.
        int compassX = config.getCompassX() >= 0 ? config.getCompassX() : screenW - 45;
        int compassY = config.getCompassY() >= 0 ? config.getCompassY() : screenH / 2;

        renderer.render(ctx, compassX, compassY, gameState, playerYaw);
    }

    public static int defaultCenterX(int screenW) { return screenW - 45; }
    public static int defaultCenterY(int screenH) { return screenH / 2; }
}
