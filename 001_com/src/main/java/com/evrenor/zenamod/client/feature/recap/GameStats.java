/*
 * Copies one player's end-of-game figures out of GameState into a plain mutable holder, which
 * RecapFeature builds and hands to RecapScreen for display. For kills and points it picks between
 * two sources. String fields that GameState may leave null are turned into empty strings.
 * winningTeam and role are copied as they are and may stay null.
 */
package com.evrenor.zenamod.client.feature.recap;

import com.evrenor.zenamod.client.game.GameState;
import com.evrenor.zenamod.client.game.PlayerRole;

public class GameStats {
    public int kills;
    public int deaths;
    public int assists;
    public double pointsEarned;
    public int gameDurationSeconds;
    public String winningTeam;
    public PlayerRole role;
    public String mapName;
    public String scenario1;
    public String scenario2;

    /**
     * Build GameStats from the current GameState.
     */
    public static GameStats fromGameState(GameState state) {
        GameStats stats = new GameStats();
        // Prefer finish-event values, fall back to tracked counts
        stats.kills = state.getFinishKills() > 0 ? state.getFinishKills() : state.getMyKills();
        stats.deaths = state.getMyDeaths();
        stats.assists = state.getMyAssists();
        stats.pointsEarned = state.getFinishPoints() > 0 ? state.getFinishPoints() : state.getPointsEarned();
        stats.gameDurationSeconds = state.getFinishDurationSeconds();
        stats.winningTeam = state.getWinningTeam();
        stats.role = state.getRole();
        // These three become "" rather than null because RecapScreen calls isEmpty() on scenario1
        // and scenario2 without a null check.
        stats.mapName = state.getMapName() != null ? state.getMapName() : "";
        stats.scenario1 = state.getScenario1() != null ? state.getScenario1() : "";
        stats.scenario2 = state.getScenario2() != null ? state.getScenario2() : "";
        return stats;
    }
}
