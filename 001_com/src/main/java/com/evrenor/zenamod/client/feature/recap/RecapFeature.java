/*
 * Opens a recap screen once a game reaches the FINISH phase. Each tick while in FINISH it notes
 * the time FINISH was first seen, and once 3000 ms have passed it snapshots the stats and queues
 * the screen. The recapShown and finishDetectedMs fields carry this across calls until onReset
 * clears them, so one recap opens per reset.
 */
package com.evrenor.zenamod.client.feature.recap;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.compat.ZenCompat;

import net.minecraft.client.Minecraft;

/**
 * Feature RecapScreen.
 * Quand la phase passe à FINISH, attend 3 secondes puis ouvre le RecapScreen.
 * Un seul affichage par reset.
 */
public class RecapFeature extends Feature {

    private static final long RECAP_DELAY_MS = 3000L;

    private boolean recapShown = false;
    private long finishDetectedMs = 0;

    public RecapFeature(GameState gameState, ZenaConfig config) {
        super("recap_screen", "Récap", gameState, config);
    }

    @Override
    public void tick(Minecraft client) {
        if (gameState.getPhase() == GamePhase.FINISH && !recapShown) {
            // Zero means FINISH has not been seen since the last reset. The stamp is not cleared
            // if the phase leaves FINISH, so the delay keeps counting from the first sighting.
            if (finishDetectedMs == 0) {
                finishDetectedMs = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - finishDetectedMs >= RECAP_DELAY_MS) {
                // The flag is set before the screen is queued, so later ticks still in FINISH do
                // not queue a second one.
                recapShown = true;
                GameStats stats = GameStats.fromGameState(gameState);
                client.execute(() -> ZenCompat.setScreen(client, new RecapScreen(stats)));
            }
        }
    }

    @Override
    public void onReset() {
        recapShown = false;
        finishDetectedMs = 0;
    }
}
