package com.evrenor.zenamod.client.feature.infection;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.PlayerRole;
import com.evrenor.zenamod.client.ui.NeonUI;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Animation quand le joueur est infect\u00e9 : flash + "INFECT\u00c9 !" centr\u00e9, en pulsations.
 * Flash et texte utilisent la couleur accent2 du th\u00e8me.
 * Alpha lin\u00e9aire (fade-in puis fade-out) sur chaque pulsation, born\u00e9 \u00e0 [0, 1].
 */
public class InfectionAnimation extends Feature {

    /**
     * Matches PULSE_COUNT × PULSE_DURATION_MS: 3 × 500.
     */
    private static final long ANIMATION_DURATION_MS = 1500;
    private static final long PULSE_DURATION_MS = 500;
    private static final int PULSE_COUNT = 3;

    /**
     * Null at start and after reset, so the first tick after either can never trigger the
     * animation.
     */
    private PlayerRole previousRole;
    private boolean animating;
    private long animationStartMs;

    public InfectionAnimation(GameState gameState, ZenaConfig config) {
        super("infection_anim", "Animation Infection", gameState, config);
        this.previousRole = null;
        this.animating = false;
        this.animationStartMs = 0;
    }

    @Override
    public void tick(Minecraft client) {
        if (!isEnabled()) return;

        PlayerRole currentRole = gameState.getRole();

        // D\u00e9tecte la transition HUMAIN \u2192 ZOMBIE/PREMIER_ZOMBIE
        if (gameState.getPhase() == GamePhase.GAME
                && previousRole != null
                && previousRole == PlayerRole.HUMAIN
                && (currentRole == PlayerRole.ZOMBIE || currentRole == PlayerRole.PREMIER_ZOMBIE)) {
            animating = true;
            // A new infection while animating restarts the full 1500 ms.
            animationStartMs = System.currentTimeMillis();
        }

        // Not updated while the feature is disabled. A change that happened then fires on the
        // first enabled tick.
        previousRole = currentRole;

        // Arr\u00eater l'animation apr\u00e8s la dur\u00e9e totale
        if (animating && System.currentTimeMillis() - animationStartMs > ANIMATION_DURATION_MS) {
            animating = false;
        }
    }

    @Override
    public void render(GuiGraphicsExtractor drawContext, DeltaTracker tickCounter) {
        if (!isEnabled() || !animating) return;

        long elapsed = System.currentTimeMillis() - animationStartMs;
        if (elapsed > ANIMATION_DURATION_MS) {
            animating = false;
            return;
        }

        // Calcule l'alpha avec les pulses
        long pulseLocal = elapsed % PULSE_DURATION_MS;
        float alpha;
        if (pulseLocal < PULSE_DURATION_MS / 2f) {
            // Fade in
            alpha = pulseLocal / (PULSE_DURATION_MS / 2f);
        } else {
            // Fade out
            alpha = 1f - ((pulseLocal - PULSE_DURATION_MS / 2f) / (PULSE_DURATION_MS / 2f));
        }
        // Clamp alpha to [0, 1]
        alpha = Math.max(0f, Math.min(1f, alpha));

        Minecraft mc = Minecraft.getInstance();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // Flash sur tout l'\u00e9cran, couleur accent2 du th\u00e8me
        int flashRgb = config.getThemeAccent2();
        // The flash peaks at alpha 0x66, so the screen stays visible through it.
        int flashAlpha = (int) (alpha * 0x66);
        int flashColor = NeonUI.withAlpha(flashRgb, flashAlpha);
        drawContext.fill(0, 0, screenW, screenH, flashColor);

        // Texte "INFECT\u00c9 !" centr\u00e9, tr\u00e8s grand
        int textAlpha = (int) (alpha * 255);
        // At the start and end of each pulse, alpha rounds to 0 and the text is skipped.
        if (textAlpha > 0) {
            Font font = mc.font;
            String text = "INFECT\u00c9 !";
            int textWidth = font.width(text);

            drawContext.pose().pushMatrix();
            float scale = 3.0f;

            // Center text
            float textX = (screenW - textWidth * scale) / 2.0f;
            // Treats the text as 8 units tall before scaling.
            float textY = (screenH - 8 * scale) / 2.0f;
            // Translate first, then scale, so the 1-unit offsets below become 3 screen pixels.
            drawContext.pose().translate(textX, textY);
            drawContext.pose().scale(scale, scale);

            // Text glow: main text and glow both in the flash color
            int textColor = NeonUI.withAlpha(flashRgb, textAlpha);
            int glowColor = NeonUI.withAlpha(flashRgb, textAlpha / 4);
            // Faint offset shadow + glow on the four sides
            drawContext.text(font, text, 1, 1, NeonUI.withAlpha(flashRgb, textAlpha / 6), false);
            drawContext.text(font, text, -1, 0, glowColor, false);
            drawContext.text(font, text, 1, 0, glowColor, false);
            drawContext.text(font, text, 0, -1, glowColor, false);
            drawContext.text(font, text, 0, 1, glowColor, false);
            // Main text, fully opaque
            drawContext.text(font, text, 0, 0, textColor | 0xFF000000, true);

            drawContext.pose().popMatrix();
        }
    }

    @Override
    public void onReset() {
        previousRole = null;
        animating = false;
        animationStartMs = 0;
    }
}
