package com.evrenor.zenamod.client.feature.scenario;

import com.evrenor.zenamod.client.config.InterfaceEditScreen;
import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.ui.NeonUI;
import com.evrenor.zenamod.compat.ZenCompat;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Feature : Indicateur de Scénario.
 * Affiche un panneau lorsqu'un nouveau scénario est annoncé (centré horizontalement par défaut).
 * Le panneau reste visible pendant 8 secondes puis disparaît avec un fondu de 1 seconde.
 */
public class ScenarioIndicator extends Feature {

    /**
     * This is the total visible time. The last FADE_DURATION_MS of it is the fade, so full opacity
     * lasts 7000 ms.
     */
    private static final long DISPLAY_DURATION_MS = 8000L;
    private static final long FADE_DURATION_MS = 1000L;

    /** Dimensions du preview pour l'éditeur HUD */
    public static final int PREVIEW_WIDTH = 200;
    /**
     * The live panel uses this height too, so the preview and the real panel match.
     */
    public static final int PREVIEW_HEIGHT = 32;

    private String displayedScenario = "";
    private String displayedDescription = "";
    private long displayStartMs = 0L;
    private String lastTrackedScenario = "";
    /**
     * onReset sets this to true, which blocks the scenario1 fallback until tick sees an
     * announcement. It starts false, so the fallback can run before any reset.
     */
    private boolean awaitingAnnounce = false;

    public ScenarioIndicator(GameState gameState, ZenaConfig config) {
        super("scenario_indicator", "Indicateur Scénario", gameState, config);
    }

    @Override
    public void tick(Minecraft client) {
        String announced = gameState.getLastAnnouncedScenario();
        long announcedTime = gameState.getScenarioAnnouncedTimeMs();

        // Détection nouveau scénario annoncé
        if (!announced.isEmpty() && announcedTime > displayStartMs) {
            displayedScenario = announced;
            // This is null for a name not in ScenarioDatabase. render then draws nothing for it.
            displayedDescription = ScenarioDatabase.getDescription(announced);
            displayStartMs = announcedTime;
            awaitingAnnounce = false;
        }

        // Fallback : scénario actuel au début de la partie
        if (!awaitingAnnounce && gameState.getPhase() == GamePhase.GAME && displayedScenario.isEmpty()) {
            String scenario1 = gameState.getScenario1();
            if (!scenario1.isEmpty() && !scenario1.equals(lastTrackedScenario)) {
                displayedScenario = scenario1;
                displayedDescription = ScenarioDatabase.getDescription(scenario1);
                // This case has no announcement time, so the 8 s clock starts when the fallback
                // picks it up.
                displayStartMs = System.currentTimeMillis();
                lastTrackedScenario = scenario1;
            }
        }
    }

    @Override
    public void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        // A null description (unknown scenario) hides the panel entirely.
        if (displayedScenario.isEmpty() || displayedDescription == null) return;

        long elapsed = System.currentTimeMillis() - displayStartMs;
        // State is kept after expiry, so the fallback, which needs an empty displayedScenario,
        // does not show it again.
        if (elapsed > DISPLAY_DURATION_MS) return;

        Minecraft client = Minecraft.getInstance();
        // The panel is hidden while the HUD editor screen is open.
        if (ZenCompat.screen(client) instanceof InterfaceEditScreen) return;
        // The fade is linear over the last second. At elapsed 7500 ms, alpha = (8000 - 7500) /
        // 1000 = 0.5.
        float alpha = (elapsed > DISPLAY_DURATION_MS - FADE_DURATION_MS)
                ? (float) (DISPLAY_DURATION_MS - elapsed) / FADE_DURATION_MS
                : 1.0f;

        Font font = client.font;
        int screenW = client.getWindow().getGuiScaledWidth();

        String titleLine = "⚡ Scénario: " + displayedScenario;
        String descLine = displayedDescription;

        // The 20 is the 10 px left text inset plus 10 px of room on the right.
        int panelWidth = Math.max(font.width(titleLine), font.width(descLine)) + 20;
        int panelHeight = PREVIEW_HEIGHT;
        // A negative configured X means the panel is centred horizontally, at its scaled width.
        int panelX = (config.getScenarioX() >= 0) ? config.getScenarioX() : (screenW - (int) (panelWidth * config.getScenarioScale())) / 2;
        int panelY = config.getScenarioY();

        renderPanel(ctx, font, panelX, panelY, panelWidth, panelHeight, titleLine, descLine, alpha, config.getScenarioScale());
    }

    /**
     * Rendu du panneau d'indicateur de scénario (utilisé aussi par la preview de l'éditeur HUD).
     */
    public static void renderPanel(GuiGraphicsExtractor ctx, Font font,
                                    int panelX, int panelY, int panelWidth, int panelHeight,
                                    String titleLine, String descLine,
                                    float alpha) {
        renderPanel(ctx, font, panelX, panelY, panelWidth, panelHeight, titleLine, descLine, alpha, 1.0f);
    }

    /**
     * Rendu du panneau d'indicateur de scénario avec shrink (utilisé aussi par la preview de l'éditeur HUD).
     * Le shrink réduit la taille visuelle depuis le coin haut-gauche du panneau.
     */
    public static void renderPanel(GuiGraphicsExtractor ctx, Font font,
                                    int panelX, int panelY, int panelWidth, int panelHeight,
                                    String titleLine, String descLine,
                                    float alpha, float scale) {
        // Translate, scale, translate back scales about the panel's top-left corner. At scale 0.5
        // a panel at (100, 20) keeps its corner there and shrinks toward it. Push and pop confine
        // the transform to this panel.
        ctx.pose().pushMatrix();
        ctx.pose().translate(panelX, panelY);
        ctx.pose().scale(scale, scale);
        ctx.pose().translate(-panelX, -panelY);

        // Fond du panneau
        int bgAlpha = (int) (alpha * 208.0f);
        // The background alpha peaks at 208 of 255, so the panel stays partly see-through even
        // before the fade.
        ctx.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, NeonUI.withAlpha(NeonUI.SURFACE, bgAlpha));

        // Barre d'accent cyan en haut
        int accentRgb = 0x00DDFF;
        int accentAlpha = (int) (alpha * 255.0f);
        ctx.fill(panelX, panelY, panelX + panelWidth, panelY + 2, NeonUI.withAlpha(accentRgb, accentAlpha));

        // Titre : "⚡ Scénario: NOM"
        int titleColor = NeonUI.withAlpha(0xFFFFFF, (int) (alpha * 255.0f));
        int tx = panelX + 10;
        int ty = panelY + 5;
        ctx.text(font, titleLine, tx, ty, titleColor, true);

        // Description
        int descColor = NeonUI.withAlpha(NeonUI.TEXT_SECONDARY, (int) (alpha * 255.0f));
        int dx = panelX + 10;
        // The description sits 13 px below the title (y + 5 vs y + 18), inside the 32 px panel
        // height.
        int dy = panelY + 18;
        ctx.text(font, descLine, dx, dy, descColor, true);

        ctx.pose().popMatrix();
    }

    @Override
    public void onReset() {
        displayedScenario = "";
        displayedDescription = "";
        displayStartMs = 0L;
        lastTrackedScenario = "";
        // This keeps the scenario1 fallback off until a fresh announcement arrives.
        awaitingAnnounce = true;
    }
}
