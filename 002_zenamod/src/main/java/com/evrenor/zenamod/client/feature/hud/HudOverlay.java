package com.evrenor.zenamod.client.feature.hud;

import com.evrenor.zenamod.client.config.InterfaceEditScreen;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * HUD Overlay.
 * Render uniquement pendant GAME ; skip si l'écran d'édition est ouvert.
 */
public class HudOverlay extends Feature {

    /**
     * A single renderer instance keeps the last panel size, which is read through getRenderer.
     */
    private final HudRenderer renderer = new HudRenderer();

    public HudOverlay(GameState gameState, ZenaConfig config) {
        super("hud_overlay", "HUD Overlay", gameState, config);
    }

    /** Renderer exposé pour les autres écrans. */
    public HudRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void render(class_332 ctx, class_9779 tickCounter) {
        // Drawn only during GAME.
        if (gameState.getPhase() != GamePhase.GAME) return;

        // Pas de rendu tant que l'écran d'édition est ouvert
        class_310 mc = class_310.method_1551();
        // When rendering is skipped here, the renderer's last panel size keeps the value from the
        // last frame it drew.
        if (mc.field_1755 instanceof InterfaceEditScreen) return;

        renderer.render(ctx, gameState, config);
    }
}
