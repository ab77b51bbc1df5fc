/*
 * Draws the tracker compass only during the GAME phase and for any role other than HUMAIN. The
 * tracker must have been updated within the last 3 seconds, and the compass is not drawn while
 * InterfaceEditScreen is open. It is placed at the configured position or a default right-centre
 * point. The actual drawing is delegated to CompassRenderer, given the player's yaw and the
 * configured scale. The static defaultCenter methods return the same default coordinates that
 * render falls back to.
 */
package com.evrenor.zenamod.client.feature.compass;

import com.evrenor.zenamod.client.config.InterfaceEditScreen;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.PlayerRole;
import com.evrenor.zenamod.compat.ZenCompat;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Overlay de la boussole tracker.
 * Position configurable via l'écran d'édition. Masquée si le tracker n'a pas été mis à jour depuis 3s.
 */
public class CompassOverlay extends Feature {

    /**
     * A single renderer is kept for the lifetime of the feature and exposed through getRenderer.
     */
    private final CompassRenderer renderer = new CompassRenderer();
    private static final long TRACKER_TIMEOUT_MS = 3000L;

    public CompassOverlay(GameState gameState, ZenaConfig config) {
        super("compass_overlay", "Boussole Tracker", gameState, config);
    }

    public CompassRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        if (gameState.getPhase() != GamePhase.GAME) return;

        PlayerRole role = gameState.getRole();
        if (role == PlayerRole.HUMAIN) return;

        // An update 3500 ms ago hides the compass. One exactly 3000 ms ago still shows it, because
        // the test is strict.
        long elapsed = System.currentTimeMillis() - gameState.getTrackerLastUpdateMs();
        if (elapsed > TRACKER_TIMEOUT_MS) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        if (ZenCompat.screen(mc) instanceof InterfaceEditScreen) return;

        float playerYaw = mc.player.getYRot();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // A negative config value selects the default position: 45 px left of the right edge and
        // vertically centred. render repeats this formula rather than calling defaultCenterX/Y, so
        // both must be changed together.
        int compassX = config.getCompassX() >= 0 ? config.getCompassX() : screenW - 45;
        int compassY = config.getCompassY() >= 0 ? config.getCompassY() : screenH / 2;

        renderer.render(drawContext, compassX, compassY, gameState, playerYaw, config.getCompassScale(), config);
    }

    public static int defaultCenterX(int screenW) {
        return screenW - 45;
    }

    public static int defaultCenterY(int screenH) {
        return screenH / 2;
    }
}
