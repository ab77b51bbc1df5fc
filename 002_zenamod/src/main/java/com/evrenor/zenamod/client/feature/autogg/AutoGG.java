package com.evrenor.zenamod.client.feature.autogg;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.class_310;

/**
 * Envoie automatiquement le message GG au chat quand la partie entre en FINISH,
 * après le délai configuré.
 */
public class AutoGG extends Feature {

    /** Indique si GG a déjà été envoyé pour cette partie */
    private boolean ggSent = false;

    /** Indique si l'envoi de GG est planifié */
    private boolean ggScheduled = false;

    /** Timestamp du moment où GG doit être envoyé */
    private long ggSendTimeMs = 0L;

    public AutoGG(GameState gameState, ZenaConfig config) {
        super("auto_gg", "Auto GG", gameState, config);
    }

    /**
     * Runs only while enabled. If the feature is turned off during the delay, a pending send fires
     * on the first tick after it is turned back on.
     */
    @Override
    public void tick(class_310 client) {
        // Planifier l'envoi quand on entre en FINISH
        if (gameState.getPhase() == GamePhase.FINISH && !ggScheduled && !ggSent) {
            // Both flags stop a new schedule on later ticks while the phase stays FINISH. Only
            // onReset clears them.
            ggScheduled  = true;
            ggSendTimeMs = System.currentTimeMillis() + config.getAutoGGDelayMs();
        }

        // Envoyer si le délai est écoulé
        if (ggScheduled && !ggSent && System.currentTimeMillis() >= ggSendTimeMs) {
            // Flags are set before the null check, so a missing player or connection at send time
            // drops GG for this game instead of retrying.
            ggScheduled = false;
            ggSent      = true;

            if (client.field_1724 == null || client.method_1562() == null) return;

            String message = config.getAutoGGMessage();
            if (message != null && !message.isBlank()) {
                try {
                    client.method_1562().method_45729(message);
                } catch (Exception ignored) {
                    // Évite un crash si l'envoi échoue
                }
            }
        }
    }

    @Override
    public void onReset() {
        // Clearing both flags lets the next FINISH schedule a new send.
        ggScheduled  = false;
        ggSent       = false;
        ggSendTimeMs = 0L;
    }
}
