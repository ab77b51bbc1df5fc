/*
 * Plays client-side sounds when the local player's counters, role or game phase change, by
 * comparing each tick's GameState values with those saved at the end of the previous tick. Kills,
 * deaths, assists and the human-to-zombie switch only sound during GAME, and a GAME-to-FINISH
 * change plays a completion sound. onReset clears the saved values and the kill streak.
 */
package com.evrenor.zenamod.client.feature.sound;

import com.evrenor.zenamod.client.config.ZenaConfig;
import com.evrenor.zenamod.client.feature.Feature;
import com.evrenor.zenamod.client.game.GamePhase;
import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.PlayerRole;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;

public class EventSounds extends Feature {

    private int prevKills = 0;
    private int prevDeaths = 0;
    private int prevAssists = 0;
    /**
     * Counts kills since the last detected death or reset; the extra sound plays only when it hits
     * exactly 3, 5 or 10.
     */
    private int killStreak = 0;
    /**
     * Null until the first full tick, so the conversion sound cannot fire on that first tick.
     */
    private PlayerRole prevRole = null;
    private GamePhase prevPhase = null;

    public EventSounds(GameState gameState, ZenaConfig config) {
        super("event_sounds", "Sons d'événements", gameState, config);
    }

    @Override
    public void tick(Minecraft client) {
        // These early returns also skip the baseline update at the end, so a change made while
        // disabled or without a player is heard once ticking resumes in GAME.
        if (!isEnabled()) return;
        if (client.player == null) return;

        GamePhase currentPhase = gameState.getPhase();
        PlayerRole currentRole = gameState.getRole();
        int currentKills = gameState.getMyKills();
        int currentDeaths = gameState.getMyDeaths();
        int currentAssists = gameState.getMyAssists();

        // Kill detected
        if (currentPhase == GamePhase.GAME) {
            // Several kills between two ticks give one sound each; a counter that drops makes this
            // negative and the loop does nothing.
            int newKills = currentKills - prevKills;
            for (int i = 0; i < newKills; i++) {
                killStreak++;
                client.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0f, 1.5f);
                if (killStreak == 3 || killStreak == 5 || killStreak == 10) {
                    client.player.playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
                }
            }

            // Death
            int newDeaths = currentDeaths - prevDeaths;
            for (int i = 0; i < newDeaths; i++) {
                // Deaths are handled after kills, so a kill and a death in the same tick still
                // leave the streak at 0.
                killStreak = 0;
                client.player.playSound(SoundEvents.BLAZE_HURT, 1.0f, 0.8f);
            }

            // Assist
            int newAssists = currentAssists - prevAssists;
            for (int i = 0; i < newAssists; i++) {
                client.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
            }

            // Role change
            if (prevRole != null && prevRole == PlayerRole.HUMAIN &&
                (currentRole == PlayerRole.ZOMBIE || currentRole == PlayerRole.PREMIER_ZOMBIE)) {
                client.player.playSound(SoundEvents.ZOMBIE_VILLAGER_CONVERTED, 1.0f, 0.7f);
            }
        }

        // Phase change to FINISH
        if (prevPhase == GamePhase.GAME && currentPhase == GamePhase.FINISH) {
            if (client.player != null) {
                client.player.playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
            }
        }

        // The baseline is saved in every phase, so counter changes outside GAME are absorbed
        // silently.
        prevKills = currentKills;
        prevDeaths = currentDeaths;
        prevAssists = currentAssists;
        prevRole = currentRole;
        prevPhase = currentPhase;
    }

    @Override
    public void onReset() {
        prevKills = 0;
        prevDeaths = 0;
        prevAssists = 0;
        killStreak = 0;
        prevRole = null;
        prevPhase = null;
    }
}
