/*
 * Opens a recap screen once per finished game. It waits 3 seconds after the FINISH phase is first
 * seen. tick records when FINISH is first observed, and once the delay has passed it snapshots the
 * stats and schedules the screen. onReset clears both flags so the next game can produce its own
 * recap.
 */
package com.evrenor.zenamod.client.feature.recap;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.class_310;

public class RecapFeature extends Feature {

    private static final long RECAP_DELAY_MS = 3000; // 3 seconds after finish
    private boolean recapShown = false;
    /**
     * 0 means FINISH has not been seen yet; the first FINISH tick replaces it with the current
     * time.
     */
    private long finishDetectedMs = 0;

    public RecapFeature(GameState gameState, ZenaConfig config) {
        super("recap_screen", "Récap", gameState, config);
    }

    @Override
    public void tick(class_310 client) {
        if (gameState.getPhase() == GamePhase.FINISH && !recapShown) {
            if (finishDetectedMs == 0) {
                finishDetectedMs = System.currentTimeMillis();
            }

            // Show recap screen after delay
            if (System.currentTimeMillis() - finishDetectedMs >= RECAP_DELAY_MS) {
                // Set before scheduling so that later ticks in FINISH do not queue a second
                // screen.
                recapShown = true;
                // The stats are captured here on the tick. The scheduled lambda then uses this
                // snapshot, not the GameState at the time it runs.
                GameStats stats = GameStats.fromGameState(gameState);
                client.execute(() -> client.method_1507(new RecapScreen(stats)));
            }
        }
    }

    @Override
    public void onReset() {
        // Without this reset recapShown stays true and no later game would show a recap. The
        // finish time is also cleared so the next FINISH starts a fresh 3-second wait.
        recapShown = false;
        finishDetectedMs = 0;
    }
}
