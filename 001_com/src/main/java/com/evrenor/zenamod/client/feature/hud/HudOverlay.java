package com.evrenor.zenamod.client.feature.hud;

import com.evrenor.zenamod.client.config.InterfaceEditScreen;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.compat.ZenCompat;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * HUD overlay panel affichant les infos de partie.
 * Utilise HudRenderer pour le rendu,
 * avec décorations Neon UI (bordure + accent bar).
 */
public class HudOverlay extends Feature {

    /**
     * One renderer per overlay. It is exposed so callers can read the panel size recorded by its
     * last draw.
     */
    private final HudRenderer renderer;

    public HudOverlay(GameState gameState, ZenaConfig config) {
        super("hud_overlay", "HUD Overlay", gameState, config);
        this.renderer = new HudRenderer();
    }

    @Override
    public void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        // HUD uniquement pendant la phase GAME (pas en attente ni en lobby)
        if (gameState.getPhase() != GamePhase.GAME) return;

        // Ne pas afficher si le screen d'édition HUD est ouvert
        Minecraft mc = Minecraft.getInstance();
        // While the edit screen is open, the editor is expected to draw the panel itself. This
        // avoids a second copy here.
        if (ZenCompat.screen(mc) instanceof InterfaceEditScreen) return;

        renderer.render(drawContext, gameState, config);
    }

    public HudRenderer getRenderer() {
        return renderer;
    }
}
