package com.evrenor.zenamod.client.feature.objective;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.ui.NeonUI;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Barre d'objectif zombie affichee pendant la partie, mise a jour par
 * {@link #updateFromServer(String, int, int)}. Tant qu'aucun objectif n'a ete recu,
 * rien n'est affiche.
 *
 * Le rendu s'auto-efface 10 secondes apres le dernier update via alpha fade.
 */
public class ObjectiveOverlay extends Feature {

    /** Duree d'affichage apres dernier update, en ms (avant fade). */
    private static final long FADE_TIMEOUT_MS = 10_000L;
    /** Duree du fade entre 9s et 10s post-update, en ms. */
    private static final long FADE_DURATION_MS = 1_000L;

    private static final int BAR_WIDTH = 150;
    private static final int BAR_HEIGHT = 8;

    private static final int COLOR_GOLD = 0xF59E0B;

    private String objectiveType = "";
    private int current = 0;
    private int target = 0;
    private long lastUpdateMs = 0L;

    public ObjectiveOverlay(GameState gameState, ZenaConfig config) {
        super("objective_overlay", "Objectif Zombie", gameState, config);
    }

    /**
     * Mise a jour venant du serveur.
     *
     * @param type    nom de l'objectif
     * @param current progression actuelle
     * @param target  cible a atteindre
     */
    public void updateFromServer(String type, int current, int target) {
        // A null type is stored as "" so the isEmpty check in render hides the bar instead of
        // failing on null.
        this.objectiveType = type != null ? type : "";
        this.current = current;
        this.target = target;
        // Each update restarts the 10 s display window, even when current and target are
        // unchanged.
        this.lastUpdateMs = System.currentTimeMillis();
    }

    @Override
    public void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        if (objectiveType.isEmpty()) {
            return;
        }
        if (gameState.getPhase() != GamePhase.GAME) {
            return;
        }
        long elapsed = System.currentTimeMillis() - lastUpdateMs;
        // After onReset lastUpdateMs is 0, so elapsed is huge here, but the empty-type check has
        // already returned by then.
        if (elapsed > FADE_TIMEOUT_MS) {
            return;
        }

        // Fade : 1f pendant les premieres 9 secondes, puis descente lineaire sur 1s
        float alpha;
        if (elapsed > (FADE_TIMEOUT_MS - FADE_DURATION_MS)) {
            // Elapsed falls in (9000, 10000] here, so alpha falls in [0, 1); for example 9500 ms
            // gives 0.5.
            alpha = (FADE_TIMEOUT_MS - elapsed) / (float) FADE_DURATION_MS;
        } else {
            alpha = 1f;
        }

        Minecraft client = Minecraft.getInstance();
        Font font = client.font;
        int screenW = client.getWindow().getGuiScaledWidth();

        // A negative configured X centres the bar; for example screenW 400 gives barX (400 - 150)
        // / 2 = 125.
        int barX = config.getObjectiveX() >= 0 ? config.getObjectiveX() : (screenW - BAR_WIDTH) / 2;
        int barY = config.getObjectiveY();

        // Texte au-dessus de la barre
        String titleText = "Objectif : " + objectiveType;
        String progressText = current + "/" + target;

        int titleColor = NeonUI.withAlpha(NeonUI.TEXT_PRIMARY, (int) (alpha * 255));
        int progressColor = NeonUI.withAlpha(NeonUI.TEXT_SECONDARY, (int) (alpha * 255));

        // Title and counter sit 12 px above barY, so a barY below 12 draws them partly off the top
        // of the screen.
        drawContext.text(font, titleText, barX, barY - 12, titleColor, true);

        int progressW = font.width(progressText);
        // The counter is right-aligned to the bar's right edge, whatever its width.
        int progressX = barX + BAR_WIDTH - progressW;
        drawContext.text(font, progressText, progressX, barY - 12, progressColor, true);

        // Progression en pourcentage
        float progress = (target > 0) ? (float) current / target : 0f;
        // Clamping keeps current > target or negative values inside the bar; a target of 0 or less
        // gives an empty bar.
        progress = Math.min(1f, Math.max(0f, progress));

        int fillColorRgb;
        // Masking to 24 bits drops the theme colour's own alpha so withAlpha applies the fade
        // alpha alone.
        if (progress >= 0.8f) {
            fillColorRgb = NeonUI.accent3(config) & 0xFFFFFF;
        } else if (progress >= 0.5f) {
            fillColorRgb = COLOR_GOLD;
        } else {
            fillColorRgb = NeonUI.accent2(config) & 0xFFFFFF;
        }

        // Background alpha is 184/255 (about 72%) at full opacity, scaled down with the fade.
        int bgColor = NeonUI.withAlpha(NeonUI.SURFACE, (int) (NeonUI.PANEL_ALPHA * alpha));
        int fillColor = NeonUI.withAlpha(fillColorRgb, (int) (255 * alpha));
        int borderColor = NeonUI.withAlpha(0xFFFFFF, (int) (20 * alpha));

        // Fond du bar
        drawContext.fill(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, bgColor);

        // Remplissage
        int fillWidth = (int) (BAR_WIDTH * progress);
        // At 0 progress no fill is drawn at all.
        if (fillWidth > 0) {
            drawContext.fill(barX, barY, barX + fillWidth, barY + BAR_HEIGHT, fillColor);
        }

        // Bordure (4 cotes)
        drawContext.fill(barX, barY, barX + BAR_WIDTH, barY + 1, borderColor);
        // The 1 px border is drawn last so it stays on top of the fill.
        drawContext.fill(barX, barY + BAR_HEIGHT - 1, barX + BAR_WIDTH, barY + BAR_HEIGHT, borderColor);
        drawContext.fill(barX, barY, barX + 1, barY + BAR_HEIGHT, borderColor);
        drawContext.fill(barX + BAR_WIDTH - 1, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, borderColor);
    }

    @Override
    public void onReset() {
        // An empty type hides the overlay until the next server update.
        objectiveType = "";
        current = 0;
        target = 0;
        lastUpdateMs = 0L;
    }
}
