/*
 * Sends a configured chat message once per game after the phase reaches FINISH, delayed by a
 * configured number of milliseconds. tick fixes the send time on the first FINISH tick and sends
 * once the clock passes it. ggSent blocks any further send until onReset clears all three fields.
 */
package com.evrenor.zenamod.client.feature.autogg;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;

import net.minecraft.client.Minecraft;

public class AutoGG extends Feature {

    private boolean ggSent = false;
    private boolean ggScheduled = false;
    private long ggSendTimeMs = 0;

    public AutoGG(GameState gameState, ZenaConfig config) {
        super("auto_gg", "Auto GG", gameState, config);
    }

    @Override
    public void tick(Minecraft client) {
        // The send time is scheduled only once, so later ticks in FINISH do not push it back.
        if (gameState.getPhase() == GamePhase.FINISH && !ggScheduled && !ggSent) {
            ggScheduled = true;
            ggSendTimeMs = System.currentTimeMillis() + config.getAutoGGDelayMs();
        }

        if (ggScheduled && !ggSent) {
            if (System.currentTimeMillis() >= ggSendTimeMs) {
                // Both flags flip before the send is attempted. A missing player or connection, a
                // blank message or a thrown exception therefore still counts as sent, and nothing
                // is retried.
                ggScheduled = false;
                ggSent = true;
                if (client.player != null && client.getConnection() != null) {
                    String message = config.getAutoGGMessage();
                    if (message != null && !message.isBlank()) {
                        try {
                            client.getConnection().sendChat(message);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onReset() {
        ggScheduled = false;
        ggSent = false;
        ggSendTimeMs = 0;
    }
}
